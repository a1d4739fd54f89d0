/*
 * Holds read-only strings for one item: title, thumb, url, msg_url, money, yunjiage and progress.
 * With no setters or constructor, they stay null unless reflection fills them; money and progress
 * are text, so numeric use needs parsing.
 */
package com.dalnelor.maingame.bean;

public class DuobaoBean {
    private String title;
    private String thumb;
    private String url;
    private String msg_url;
    private String money;
    private String yunjiage;
    private String progress;

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getMsg_url() {
        return msg_url;
    }

    public String getMoney() {
        return money;
    }

    public String getYunjiage() {
        return yunjiage;
    }

    public String getProgress() {
        return progress;
    }
}
