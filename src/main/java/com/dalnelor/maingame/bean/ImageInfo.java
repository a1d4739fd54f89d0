/*
 * Holds one read-only image path and is Serializable, so it can be passed between screens.
 */
package com.dalnelor.maingame.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String imagepath;

    public String getImagepath() {
        return imagepath;
    }
}
