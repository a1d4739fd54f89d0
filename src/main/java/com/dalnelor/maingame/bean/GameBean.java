/*
 * Holds one game's listing, download and detail values, each as a string: identity and logo, file
 * path and size, package, category, downloads, score, share path, descriptive texts, discount and
 * gift fields, and the latest notice with its unread count. It is Serializable, so it can be
 * handed to another screen in an Intent. Some fields can only be read, some can only be written,
 * and a few can be both read and set.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class GameBean implements Serializable {
    private String id;
    private String name;
    private String logofile;
    private String filepath;
    /**
     * The size is text, so code that compares or formats it must parse it and cope with null.
     */
    private String filesize;
    private String type;
    private String link;
    private String version;
    private String cp;
    private String thumnaillogofile;
    private String gamepackage;
    private String categoryidname;
    private String downloadnum;
    /**
     * score and downloadnum are strings too, so sorting them as text puts "10" before "9".
     */
    private String score;
    private String sharepath;
    private String description;
    private String instruction;
    private String gameagio;
    private String gamegold;
    private String gametime;
    private String gamegift;
    private String attributename;
    private String lastnoticecontent;
    /**
     * This is the only notice field with a setter, so the unread count can be changed locally
     * after loading.
     */
    private String unreadcount;
    private String lastnoticetime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogofile() {
        return logofile;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    /**
     * type, link, version and thumnaillogofile have setters but no getters, so nothing can read
     * them back through this class.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setThumnaillogofile(String thumnaillogofile) {
        this.thumnaillogofile = thumnaillogofile;
    }

    public String getGamepackage() {
        return gamepackage;
    }

    public String getCategoryidname() {
        return categoryidname;
    }

    public String getDownloadnum() {
        return downloadnum;
    }

    public String getScore() {
        return score;
    }

    public String getSharepath() {
        return sharepath;
    }

    public String getDescription() {
        return description;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getGameagio() {
        return gameagio;
    }

    public String getGamegold() {
        return gamegold;
    }

    public String getGametime() {
        return gametime;
    }

    public String getGamegift() {
        return gamegift;
    }

    public String getAttributename() {
        return attributename;
    }

    public String getLastnoticecontent() {
        return lastnoticecontent;
    }

    public String getUnreadcount() {
        return unreadcount;
    }

    public void setUnreadcount(String unreadcount) {
        this.unreadcount = unreadcount;
    }

    public String getLastnoticetime() {
        return lastnoticetime;
    }
}
