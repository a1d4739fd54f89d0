/*
 * Holds one comment as strings: id, content, support, addtime, myclicke, the author's names,
 * logofile and levelid. Every field has a setter; realname, username, _username and levelid have
 * no getters, so of the names only nickname can be read back here.
 */
package com.dalnelor.maingame.bean;

public class CommentBean {
    private String id;
    private String content;
    /**
     * Kept as a string, so any arithmetic on it needs parsing first.
     */
    private String support;
    private String addtime;
    private String myclicke;
    private String realname;
    private String nickname;
    private String username;
    /**
     * This is a separate field from username; each has its own setter, and neither has a getter.
     */
    private String _username;
    private String logofile;
    private String levelid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getMyclicke() {
        return myclicke;
    }

    public void setMyclicke(String myclicke) {
        this.myclicke = myclicke;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void set_username(String _username) {
        this._username = _username;
    }

    public String getLogofile() {
        return logofile;
    }

    public void setLogofile(String logofile) {
        this.logofile = logofile;
    }

    public void setLevelid(String levelid) {
        this.levelid = levelid;
    }
}
