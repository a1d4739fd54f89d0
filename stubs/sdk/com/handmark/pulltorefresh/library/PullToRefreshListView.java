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
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView headerIndicator;
    private TextView footerIndicator;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        headerIndicator = newIndicator(context);
        FrameLayout header = new FrameLayout(context);
        header.addView(headerIndicator);
        listView.addHeaderView(header, null, false);
        footerIndicator = newIndicator(context);
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerIndicator);
        listView.addFooterView(footer, null, false);
        return listView;
    }

    /**
     * Each indicator is a plain centred TextView, hidden until a pull, while the library uses a
     * loading layout with an arrow image and a progress spinner.
     */
    private static TextView newIndicator(Context context) {
        TextView view = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    protected TextView getIndicator(boolean start) {
        return start ? headerIndicator : footerIndicator;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
