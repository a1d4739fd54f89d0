package com.dalnelor.maingame.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.c.a.b.a.b_2;
import com.c.a.b.d_2;
import com.c.a.b.f.a_2;

public class ImageLoadCallback implements a_2 {
    private String url;
    private ImageView imageView;
    private String type;

    public ImageLoadCallback(String url, ImageView imageView, String type){
        this.url=url;
        this.imageView=imageView;
        this.type=type;
    }
    @Override
    public void b(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {

    }

    /**
     * On failure, the stored url (not imageUri) is loaded again under a fixed host. Only "Base"
     * and "Banner" do this, and other types do nothing. type must not be null.
     */
    @Override
    public void a(String imageUri, View view, b_2 failReason) {

       if(type.equals("Base")){
            d_2.a().a("http://test.appserver.example/"+url, imageView, ImageLoaderHelper.defaultOptions());
        }else if(type.equals("Banner")){
           d_2.a().a("http://test.appserver.example/"+url, imageView, ImageLoaderHelper.bannerOptions());
        }

    }

    @Override
    public void a(String imageUri, View view) {

    }
}
