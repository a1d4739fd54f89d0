/*
 * Holds an image's info, path and filename as read-only strings; it is Serializable, so it can be
 * passed between screens.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class FeaturePhotoImage implements Serializable {
    private String info;
    private String path;
    private String filename;

    public String getInfo() {
        return info;
    }

    public String getPath() {
        return path;
    }

    public String getFilename() {
        return filename;
    }
}
