/*
 * Overrides only measurement, forcing an effectively unbounded height so the grid lays out all its
 * rows at once.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ListView 条目里的 GridView：高度展开为全部格子的高度，自身不滚动。
 */
public class GridviewByListview extends GridView {

    public GridviewByListview(Context context) {
        super(context);
    }

    public GridviewByListview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the value inside the 30 bits a MeasureSpec uses for size,
        // because the top two bits hold the mode; AT_MOST with this bound lets GridView report the
        // sum of its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
