/*
 * A ViewPager that, on every touch event it receives, asks its parent to stop intercepting before
 * normal dispatch. The request travels up through all ancestors, so an enclosing scrollable
 * container cannot take over a horizontal swipe. Repeating it on every event also covers
 * ACTION_DOWN, when the framework clears the flag.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在可滑动父容器里的 ViewPager：自己处理左右滑动，不让父容器拦截。
 */
public class ChildViewPager extends ViewPager {

    public ChildViewPager(Context context) {
        super(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}
