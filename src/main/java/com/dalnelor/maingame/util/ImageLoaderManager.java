package com.dalnelor.maingame.util;

import android.widget.ImageView;

import com.c.a.b.d_2;

/**
 * ImageLoader加载图片便捷工具类
 * 
 */
public class ImageLoaderManager {
	private static ImageLoaderManager instance = null;

	private ImageLoaderManager() {
		
	}


	/**
	 * The instance is created lazily, and synchronized so that concurrent first calls share one
	 * instance.
	 */
	public static synchronized ImageLoaderManager getInstance() {
		if (instance == null) {
			instance = new ImageLoaderManager();
		}
		return instance;
	}

	public void displayImage(String uri, ImageView imageView) {
		d_2.a().a(uri, imageView);
	}

    public void displayFileImage(String uri, ImageView imageView) {
        d_2.a().a("file://" + uri, imageView);
    }

    public void displayAssetImage(String uri, ImageView imageView) {
        d_2.a().a("assets://" + uri, imageView);
    }



    /**
     * Unlike the other display methods, this one is static. The resource id is appended in
     * decimal.
     */
    public static void displayMipmapImage(int resID, ImageView imageView) {
         d_2.a().a("mipmap://" + resID, imageView);
    }
		
	public void displayContentImage(String uri, ImageView imageView) {
         d_2.a().a("content://" + uri, imageView);
    }
}
