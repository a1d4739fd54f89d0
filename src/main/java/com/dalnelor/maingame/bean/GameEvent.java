/*
 * Holds an event's id, name, logofile and opentime as read-only strings; opentime is text and must
 * be parsed before any time comparison.
 */
package com.dalnelor.maingame.bean;

public class GameEvent {
    private String id;
    private String name;
    private String logofile;
    private String opentime;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogofile() {
        return logofile;
    }

    public String getOpentime() {
        return opentime;
    }
}
