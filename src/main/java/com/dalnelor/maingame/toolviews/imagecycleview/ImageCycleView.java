/*
 * Builds a full-frame ViewPager with a bottom bar holding a one-line description and a row of dot
 * indicators, all created in code. setImageResources supplies descriptions, URLs and a listener
 * that both loads each page's image and receives clicks. startImageCycle resets to the first page
 * and, when autoCycle is on with at least two images, schedules cycleTask to advance a page every
 * CYCLE_DELAY. Any page selection, by swipe or by the task, goes through showPage to recolour the
 * dots and swap the description.
 */
package com.dalnelor.maingame.toolviews.imagecycleview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 广告轮播：ViewPager 显示图片，底部是描述文字和圆点指示器，可以自动轮播。
 */
public class ImageCycleView extends FrameLayout {

    public enum CycleMode {
        CYCLE_VIEW_NORMAL
    }

    public interface OnPageClickListener {
        void onImageClick(int position, View imageView);

        void displayImage(String url, ImageView imageView);
    }

    /**
     * Milliseconds between automatic page advances.
     */
    private static final long CYCLE_DELAY = 3000;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private TextView descriptionText;
    private CycleMode cycleMode = CycleMode.CYCLE_VIEW_NORMAL;
    private ArrayList<String> imageUrls = new ArrayList<String>();
    private ArrayList<String> imageDescriptions = new ArrayList<String>();
    private OnPageClickListener pageClickListener;
    private boolean autoCycle = true;
    /**
     * Bound to the main looper, so cycleTask always runs on the UI thread, where the ViewPager may
     * be changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls.size();
            if (count > 1) {
                // The modulo wraps from the last page to the first: with 4 images, item 3 goes to
                // (3+1)%4 = 0, smooth-scrolling back across the pages.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                // The task reposts itself only while more than one image exists, so the loop stops
                // by itself once the list holds one or none.
                handler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.setPadding(20, 10, 20, 10);
        descriptionText = new TextView(context);
        descriptionText.setTextColor(Color.WHITE);
        descriptionText.setSingleLine(true);
        bottom.addView(descriptionText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        bottom.addView(indicatorLayout, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setCycleMode(CycleMode mode) {
        this.cycleMode = mode;
        viewPager.setPageTransformer(false, null);
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        // Turning autoCycle off cancels any pending advance; turning it on schedules nothing until
        // startImageCycle runs.
        if (!autoCycle) {
            handler.removeCallbacks(cycleTask);
        }
    }

    /**
     * @param descriptions 每张图片的描述文字
     * @param urls         图片地址，由 listener.displayImage 加载
     */
    public void setImageResources(ArrayList<String> descriptions, ArrayList<String> urls, OnPageClickListener listener) {
        // Null lists become empty ones, so getCount and showPage never see null; the given lists
        // are kept by reference.
        this.imageDescriptions = descriptions != null ? descriptions : new ArrayList<String>();
        this.imageUrls = urls != null ? urls : new ArrayList<String>();
        this.pageClickListener = listener;

        indicatorLayout.removeAllViews();
        // There is one dot per URL. Descriptions don't affect the count, so pages past the end of
        // the description list show empty text.
        for (int i = 0; i < imageUrls.size(); i++) {
            View dot = new View(getContext());
            // Dot size and margins are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(14, 14);
            params.leftMargin = 6;
            params.rightMargin = 6;
            indicatorLayout.addView(dot, params);
        }
        // A new adapter on each call makes the pager recreate every page from the new URLs.
        viewPager.setAdapter(new CyclePagerAdapter());
        showPage(0);
    }

    public void startImageCycle() {
        // Removing any pending task first stops repeated calls from stacking several posted tasks,
        // which would advance pages faster.
        handler.removeCallbacks(cycleTask);
        if (imageUrls.size() > 0) {
            viewPager.setCurrentItem(0, false);
            showPage(0);
        }
        if (autoCycle && imageUrls.size() > 1) {
            handler.postDelayed(cycleTask, CYCLE_DELAY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the self-reposting task from keeping this view alive and
        // paging it after it leaves the window; nothing here restarts it on reattach.
        handler.removeCallbacks(cycleTask);
    }

    private void showPage(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            // A fresh oval drawable is made for each dot on every call: the selected dot is opaque
            // white, the others white at alpha 0x80.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackgroundDrawable(dot);
        }
        if (position < imageDescriptions.size()) {
            descriptionText.setText(imageDescriptions.get(position));
        } else {
            descriptionText.setText("");
        }
    }

    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // position is final, so each page's click listener reports that page's own index.
            final ClickableImageView imageView = new ClickableImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pageClickListener != null) {
                        pageClickListener.onImageClick(position, imageView);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Image loading is left entirely to the listener, so without one the pages stay blank
            // and clicks do nothing.
            if (pageClickListener != null) {
                pageClickListener.displayImage(imageUrls.get(position), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view, so removing it from the container drops the page.
            container.removeView((View) object);
        }
    }
}
