/*
 * Listens to a Universal Image Loader request and, when it fails, makes one new displayImage call
 * for the same ImageView with ApiUrls.BASE_URL prefixed to the stored url; start, completion and
 * cancel are ignored.
 */
package com.dalnelor.maingame.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoadCallback implements ImageLoadingListener {
    private String url;
    private ImageView imageView;
    private String type;

    public ImageLoadCallback(String url, ImageView imageView, String type){
        this.url=url;
        this.imageView=imageView;
        this.type=type;
    }
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

       // The retry uses the url given to the constructor, not imageUri; "Base" picks
       // defaultOptions, "Banner" picks bannerOptions, any other type does nothing, and a null
       // type throws NullPointerException here.
       if(type.equals("Base")){
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL+url, imageView, ImageLoaderHelper.defaultOptions());
        }else if(type.equals("Banner")){
           ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL+url, imageView, ImageLoaderHelper.bannerOptions());
        }

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
