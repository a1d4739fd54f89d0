/*
 * Holds a user profile as thirteen String fields and is Serializable, so it can be saved and
 * reloaded through CacheStore's object streams. Only nickname, avatar, gender, qq, slogan and
 * mobile have setters; id, username, integral, remain, my_code, invite_num and duobao_mysnatch are
 * read-only here and stay null until filled from outside these methods.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class UserBean implements Serializable {
    private String id;
    private String username;
    private String nickname;
    private String avatar;
    private String gender;
    private String qq;
    private String slogan;
    private String mobile;
    /**
     * integral and remain are Strings, so any arithmetic needs parsing first, and a null or
     * non-numeric value fails that parse.
     */
    private String integral;
    private String remain;
    private String my_code;
    private String invite_num;
    private String duobao_mysnatch;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIntegral() {
        return integral;
    }

    public String getRemain() {
        return remain;
    }

    public String getMy_code() {
        return my_code;
    }

    public String getInvite_num() {
        return invite_num;
    }

    public String getDuobao_mysnatch() {
        return duobao_mysnatch;
    }
}
