/*
 * Draws five stars side by side from one Path rebuilt for each star, first in grey, then in orange
 * clipped to the filled fraction. setStarMark clamps the score to 0-5, repaints, and notifies the
 * listener on every call, even when the value is unchanged. The view has no touch handling, so
 * only setStarMark changes the score.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 五角星评分条：显示 0-5 的评分，可以是小数（半颗星按比例填充）。
 */
public class StarBar extends View {

    public interface OnStarChangeListener {
        void onStarChange(float starMark);
    }

    private static final int STAR_COUNT = 5;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final int starSize;
    private final int starSpace;
    private float starMark;
    private OnStarChangeListener onStarChangeListener;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stars are 12 dp in pixels, and the gap is a quarter of that, truncated to whole pixels.
        starSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        starSpace = starSize / 4;
        emptyPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(0xFFFF9900);
    }

    public void setStarMark(float mark) {
        if (mark < 0) {
            mark = 0;
        } else if (mark > STAR_COUNT) {
            mark = STAR_COUNT;
        }
        starMark = mark;
        invalidate();
        if (onStarChangeListener != null) {
            onStarChangeListener.onStarChange(starMark);
        }
    }

    public void setOnStarChangeListener(OnStarChangeListener listener) {
        this.onStarChangeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted width is five stars plus four gaps plus padding; resolveSize lets an EXACTLY
        // spec, or a smaller AT_MOST spec, override it.
        int width = STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpace + getPaddingLeft() + getPaddingRight();
        int height = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (starSize + starSpace);
            buildStar(left, top);
            canvas.drawPath(starPath, emptyPaint);
            // Each star's fill is the score minus its index, clamped to 0-1. For 3.5, stars 0-2
            // get 1, star 3 gets 0.5 and star 4 gets 0.
            float fill = Math.min(1f, Math.max(0f, starMark - i));
            if (fill > 0) {
                canvas.save();
                // Clipping to the left part of the star's box draws a partial star, and
                // save/restore keeps that clip from affecting the next star.
                canvas.clipRect(left, top, left + starSize * fill, top + starSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top) {
        starPath.reset();
        float cx = left + starSize / 2f;
        float cy = top + starSize / 2f;
        float outer = starSize / 2f;
        // The inner radius, 0.4 of the outer, sets how deep the notches between points are.
        float inner = outer * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten vertices alternate outer and inner radius every 36 degrees, starting at -90
            // degrees so the first point faces straight up on screen.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }
}
