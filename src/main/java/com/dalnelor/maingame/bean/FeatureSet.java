/*
 * Groups a title and a logofile with a list of FeaturePhotoImage. The getter returns the list
 * itself, not a copy, and the list is null until filled.
 */
package com.dalnelor.maingame.bean;

import java.util.ArrayList;

public class FeatureSet {
    private String title;
    private String logofile;
    private ArrayList<FeaturePhotoImage> featurePhotoImagesBeanList;

    public String getTitle() {
        return title;
    }

    public String getLogofile() {
        return logofile;
    }

    public ArrayList<FeaturePhotoImage> getFeaturePhotoImagesBeanList() {
        return featurePhotoImagesBeanList;
    }
}
