/*
 * Shows or hides two shade images beside a horizontally scrolling column strip, depending on
 * whether content lies past either edge. setParam stores the content view, the shades and a screen
 * width. From then on, every scroll change and layout pass calls updateShades with the current
 * scroll offset; before setParam, both callbacks leave the shades untouched.
 */
package com.dalnelor.maingame.toolviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * 栏目横向滚动条：内容超出屏幕时，根据滚动位置显示左右两侧的阴影。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

    private View contentView;
    private ImageView leftShade;
    private ImageView rightShade;
    private int screenWidth;

    public ColumnHorizontalScrollView(Context context) {
        super(context);
    }

    public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param activity     所在界面
     * @param screenWidth  屏幕宽度
     * @param contentView  栏目条目的容器
     * @param leftShade    左侧阴影
     * @param rightShade   右侧阴影
     * @param columnLayout 整个栏目区域
     */
    public void setParam(Activity activity, int screenWidth, View contentView, ImageView leftShade,
                         ImageView rightShade, View columnLayout) {
        this.screenWidth = screenWidth;
        this.contentView = contentView;
        this.leftShade = leftShade;
        this.rightShade = rightShade;
        updateShades(getScrollX());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateShades(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShades(getScrollX());
    }

    private void updateShades(int scrollX) {
        if (contentView == null || leftShade == null || rightShade == null) {
            return;
        }
        int contentWidth = contentView.getWidth();
        // Content no wider than screenWidth cannot scroll, so both shades hide.
        if (contentWidth <= screenWidth) {
            leftShade.setVisibility(View.GONE);
            rightShade.setVisibility(View.GONE);
            return;
        }
        leftShade.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
        // The right shade shows while unscrolled content remains. With content 1000 and screen 720
        // the maximum scroll is 280, so the shade shows at scrollX 100 and hides at 280.
        rightShade.setVisibility(contentWidth - screenWidth > scrollX ? View.VISIBLE : View.GONE);
    }
}
