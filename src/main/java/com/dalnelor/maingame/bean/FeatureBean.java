/*
 * Holds a title, content, logofile and applink as read-only strings; it is Serializable, so it can
 * be passed in an Intent extra.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class FeatureBean implements Serializable {
    private String title;
    private String content;
    private String logofile;
    private String applink;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getLogofile() {
        return logofile;
    }

    public String getApplink() {
        return applink;
    }
}
