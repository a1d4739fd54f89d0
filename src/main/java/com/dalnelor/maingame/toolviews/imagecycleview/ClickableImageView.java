/*
 * ImageView that darkens while pressed and fires its click on release, using one touch listener
 * installed by each of its three constructors.
 */
package com.dalnelor.maingame.toolviews.imagecycleview;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class ClickableImageView extends ImageView {

    public ClickableImageView(Context context) {
        super(context);

        this.setOnTouchListener(touchListener);
    }

    public ClickableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnTouchListener(touchListener);
    }

    public ClickableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOnTouchListener(touchListener);
    }

    /**
     * As a field initializer, this is assigned before any constructor body runs, so no constructor
     * registers null.
     */
    public View.OnTouchListener touchListener = new OnTouchListener() {
        // Color matrix that keeps every channel at scale 1 and subtracts 50 from red, green and
        // blue, dimming the image.
        final float[] dimMatrix = { 1f, 0, 0, 0, -50, 0, 1f, 0, 0, -50, 0, 0, 1f, 0, -50, 0, 0, 0, 1f, 0 };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ((ImageView) v).setColorFilter(new ColorMatrixColorFilter(dimMatrix));
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ImageView) v).clearColorFilter();

                // Any ACTION_UP clicks, even one released outside the view, because the touch
                // position is never checked.
                performClickAction();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                ((ImageView) v).clearColorFilter();
            }

            // Consuming every event bypasses the view's own press and click handling, leaving
            // performClick as the only click path.
            return true;
        }
    };

    private void performClickAction() {
        performClick();
    }
}
