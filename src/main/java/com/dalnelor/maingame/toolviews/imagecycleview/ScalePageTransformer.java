package com.dalnelor.maingame.toolviews.imagecycleview;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    //scale最小缩放比率
    private static final float MIN_SCALE = 0.85f;
    //alpha是透明度alpha和0.5的计算
    private static final float ALPHA_FACTOR = 0.5f;

    @Override
    @SuppressLint("NewApi")
    public void transformPage(View page, float position) {
        //获取page的宽高
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        Log.e("TAG", page + " , " + position);
        //(-无穷大,-1)
        if (position < -1) {
            // Pages more than one page-width away are fully transparent.
            page.setAlpha(0f);
        } else if (position <= 1) {
            // [-1,1]
            // Modify the default slide transition to shrink the page as well
            //scale是当前view左右缩放比率，向左是-1，向右是1，-1到0的缩放比率为[0.85，1]
            //在[-1，1]区间，0.85是最小缩放比率，越接近0，scale就越大，Math.abs(position)表示移动的距离
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < 0) {

                // Shifts the shrunk page back toward the centre. Width 1000, height 800 and scale
                // 0.85 give horz 75 and vert 60, so the shift is 75 - 30 = 45.
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }
            //Scale the page down (between MIN_SCALE and 1)
            //设置X方向的缩放比例，默认以整个view的中心测量
            page.setScaleX(scaleFactor);
            //设置Y方向的缩放比例，默认以中心测量
            page.setScaleY(scaleFactor);
            //Fade the page relative to its size.
            page.setAlpha(ALPHA_FACTOR + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * ALPHA_FACTOR));
        } else { //(1,+无穷大]
            //This page is way off-screen to the right.
            page.setAlpha(0f);
        }
    }
}
