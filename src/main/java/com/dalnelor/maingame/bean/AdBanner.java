/*
 * Holds a banner's image path and link, both settable; prop1 has only a getter, so it stays null
 * unless something fills the field directly.
 */
package com.dalnelor.maingame.bean;

public class AdBanner {
    private String prop1;
    private String imgADLinkUrl;
    private String imgPath;

    public String getProp1() {
        return prop1;
    }

    public String getImgADLinkUrl() {
        return imgADLinkUrl;
    }

    public void setImgADLinkUrl(String imgADLinkUrl) {
        this.imgADLinkUrl = imgADLinkUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }
}
