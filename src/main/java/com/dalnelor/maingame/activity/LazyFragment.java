/*
 * Adds visibility tracking to the list fragment base, so subclasses fetch data only when their
 * page is shown.
 */
package com.dalnelor.maingame.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 懒加载的 Fragment：页面对用户可见时才调用 loadData。
 */
public abstract class LazyFragment extends SwipeListFragment {

    /** 当前是否对用户可见 */
    protected boolean visible;

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before the base class inflates, so initView and initData see the hint that was set
        // before the view existed.
        visible = getUserVisibleHint();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        // Fires each time the hint becomes true, so switching back to a page calls loadData again.
        if (visible) {
            loadData();
        }
    }
}
