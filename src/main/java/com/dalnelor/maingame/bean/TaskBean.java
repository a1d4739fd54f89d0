/*
 * Holds name, content, complete_count and maxdaycount as Strings with getters only, so the counts
 * must be parsed before any arithmetic, and all stay null until filled from outside.
 */
package com.dalnelor.maingame.bean;

public class TaskBean {
    private String name;
    private String content;
    private String complete_count;
    private String maxdaycount;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getComplete_count() {
        return complete_count;
    }

    public String getMaxdaycount() {
        return maxdaycount;
    }
}
