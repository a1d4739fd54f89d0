/*
 * Wraps the global Universal Image Loader behind a lazily created, synchronized singleton of its
 * own and turns bare paths into scheme-prefixed URIs before calling displayImage. None of these
 * calls pass display options, so the configured defaults apply.
 */
package com.dalnelor.maingame.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * ImageLoader加载图片便捷工具类
 * 
 */
public class ImageLoaderManager {
	private static ImageLoaderManager instance = null;

	private ImageLoaderManager() {
		
	}


	public static synchronized ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public void displayImage(String uri, ImageView imageView) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

    public void displayFileImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage("file://" + uri, imageView);
    }

    public void displayAssetImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage("assets://" + uri, imageView);
    }



    public static void displayMipmapImage(int resID, ImageView imageView) {
         ImageLoader.getInstance().displayImage("mipmap://" + resID, imageView);
    }
		
	public void displayContentImage(String uri, ImageView imageView) {
         ImageLoader.getInstance().displayImage("content://" + uri, imageView);
    }
}
