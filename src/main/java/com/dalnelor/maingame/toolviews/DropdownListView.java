/*
 * Tracks a pull gesture in onTouchEvent using startY and the refreshing flag, and shows it by
 * resizing a header TextView added at construction. While refreshing is true the pull logic is
 * skipped, so a second pull cannot start another refresh until finishRefresh resets the flag.
 * Every event still reaches the ListView's own scrolling.
 */
package com.dalnelor.maingame.toolviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新的 ListView：列表在顶部时下拉超过头部高度后松手，回调 OnDropdownListener.onRefresh，
 * 刷新结束后调用 finishRefresh 收起头部。
 */
public class DropdownListView extends ListView {

    public interface OnDropdownListener {
        void onRefresh();
    }

    /**
     * Raw pixels, not dp: this caps how tall the header grows and is the pull distance a release
     * must reach.
     */
    private static final int HEADER_HEIGHT = 120;

    private final TextView headerView;
    private OnDropdownListener onDropdownListener;
    private boolean refreshing;
    /**
     * -1 means no pull is tracked; a non-negative value is the touch Y where the pull began.
     */
    private float startY = -1;

    public DropdownListView(Context context) {
        this(context, null);
    }

    public DropdownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("下拉刷新");
        // The header starts at zero height and is added as non-selectable, so it takes no space
        // and no clicks until pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerView, null, false);
    }

    public void setOnDropdownListener(OnDropdownListener listener) {
        this.onDropdownListener = listener;
    }

    /** 刷新结束，收起头部 */
    public void finishRefresh() {
        refreshing = false;
        headerView.setText("下拉刷新");
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Tracking starts only when position 0, the header, is visible; otherwise
                    // startY stays -1.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag that began mid-list starts tracking once the list reaches the top,
                    // using that moment's Y as the origin.
                    if (startY < 0 && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // Finger travel is halved: a 240 px drag gives a 120 px header, which
                        // reaches HEADER_HEIGHT and shows the release prompt.
                        int pull = (int) ((ev.getY() - startY) / 2);
                        if (pull > 0) {
                            setHeaderHeight(Math.min(pull, HEADER_HEIGHT));
                            headerView.setText(pull >= HEADER_HEIGHT ? "松开刷新" : "下拉刷新");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only ACTION_UP past the threshold starts a refresh; a cancel or a shorter
                    // release collapses the header.
                    if (startY >= 0 && (ev.getY() - startY) / 2 >= HEADER_HEIGHT
                            && ev.getAction() == MotionEvent.ACTION_UP) {
                        refreshing = true;
                        headerView.setText("正在刷新...");
                        setHeaderHeight(HEADER_HEIGHT);
                        if (onDropdownListener != null) {
                            onDropdownListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                    startY = -1;
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }
}
