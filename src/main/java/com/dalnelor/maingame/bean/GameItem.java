/*
 * Holds a game's app_id, name, icon and last week's play hours as read-only strings, plus
 * is_exchanged, the only settable field. lastweek_playtime_hour is text, so numeric use needs
 * parsing.
 */
package com.dalnelor.maingame.bean;

public class GameItem {
    private String app_id;
    private String name;
    private String icon;
    private String lastweek_playtime_hour;
    private String is_exchanged;

    public String getApp_id() {
        return app_id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getLastweek_playtime_hour() {
        return lastweek_playtime_hour;
    }

    public String getIs_exchanged() {
        return is_exchanged;
    }

    public void setIs_exchanged(String is_exchanged) {
        this.is_exchanged = is_exchanged;
    }
}
