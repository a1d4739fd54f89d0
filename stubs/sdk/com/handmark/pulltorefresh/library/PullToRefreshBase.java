/*
 * Stand-in for Chris Banes' Android-PullToRefresh library (com.handmark.pulltorefresh.library), used
 * because that library isn't served by any registry. A small working version: pull the list down at
 * its top (or up at its bottom, by Mode) past a distance and release, and the OnRefreshListener2 is
 * called; onRefreshComplete() ends the refresh. As in the library, PullToRefreshListView puts its
 * indicator in a ListView header, so item positions start at 1.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY; this stub's Mode has only these four.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T refreshableView;
    private final int touchSlop;
    private final int refreshDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener;
    private boolean refreshing = false;
    private boolean beingDragged = false;
    private boolean pullingFromStart = true;
    private float initialY;
    private TextView indicator;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger distance is a fixed 64dp here, while the library triggers once the pull
        // passes its header's height.
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** The view that shows the pull state ("下拉刷新" / "松开刷新" / "正在刷新..."). */
    protected abstract TextView getIndicator(boolean start);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * The indicator is hidden at once here, while the library first scrolls its header back out of
     * view.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
            indicator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (refreshing) {
                    return true;
                }
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    beingDragged = true;
                    pullingFromStart = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    beingDragged = true;
                    pullingFromStart = false;
                }
                break;
            default:
                break;
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                return mode != Mode.DISABLED;
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    // Only the indicator text changes during a pull; the library also scrolls the
                    // view by the pull distance to reveal its header.
                    showIndicator(pullDistance(event) >= refreshDistance ? "松开刷新" : (pullingFromStart ? "下拉刷新" : "上拉加载"));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && pullDistance(event) >= refreshDistance) {
                        startRefresh();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private float pullDistance(MotionEvent event) {
        return Math.abs(event.getY() - initialY) / FRICTION;
    }

    private void showIndicator(String text) {
        indicator = getIndicator(pullingFromStart);
        indicator.setText(text);
        indicator.setVisibility(View.VISIBLE);
    }

    private void startRefresh() {
        refreshing = true;
        showIndicator("正在刷新...");
        // A release past the distance starts a refresh here even when no listener is set, unlike
        // the library, which refreshes only when one is set.
        if (onRefreshListener != null) {
            if (pullingFromStart) {
                onRefreshListener.onPullDownToRefresh(this);
            } else {
                onRefreshListener.onPullUpToRefresh(this);
            }
        }
    }
}
