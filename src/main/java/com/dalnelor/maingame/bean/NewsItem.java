/*
 * Holds a news entry's title, summary, publishdate, logofile and link as read-only strings, with
 * no setters or constructor.
 */
package com.dalnelor.maingame.bean;

public class NewsItem {
    private String title;
    private String summary;
    private String publishdate;
    private String logofile;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getPublishdate() {
        return publishdate;
    }

    public String getLogofile() {
        return logofile;
    }

    public String getLink() {
        return link;
    }
}
