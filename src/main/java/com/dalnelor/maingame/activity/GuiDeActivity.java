package com.dalnelor.maingame.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.util.ImageUtil;

import java.util.ArrayList;

public class GuiDeActivity extends BaseActivity {

    private Context context;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private int[] guideImages;
    private ArrayList<Bitmap> bitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("true".equals(MainApplication.preferenceHelper.getStringValue("isfirst", ""))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.layout_guide_activity);
        bitmaps = new ArrayList<Bitmap>();
        context = this;
        guideImages = new int[]{R.mipmap.yindao1, R.mipmap.yindao2, R.mipmap.yindao3};
        initViews();
        //标明已经进入过引导页面
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            ImageUtil.recycleBitmaps(bitmaps);
        } catch (Exception e) {
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpage);
        pageViews = new ArrayList<View>();

        for (int i = 0; i < guideImages.length; i++) {
            ImageView imageView = new ImageView(context);
            if (ImageUtil.loadBitmap(getApplicationContext(), guideImages[i]) != null) {
                Bitmap bitmap = ImageUtil.loadBitmap(getApplicationContext(), guideImages[i]);
                if (bitmap != null) {
                    BitmapDrawable drawable = ImageUtil.toDrawable(context, bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        imageView.setBackground(drawable);
                    } else {
                        imageView.setBackgroundDrawable(drawable);
                    }
                    bitmaps.add(bitmap);
                }

            }
            if (i == guideImages.length - 1) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GuiDeActivity.this, MainActivity.class);
                        GuiDeActivity.this
                                .startActivity(intent);
                        GuiDeActivity.this.finish();
                    }
                });
            }
            pageViews.add(imageView);
        }

        GuideAdapter guideAdapter = new GuideAdapter();
        viewPager.setAdapter(guideAdapter);
    }

    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
