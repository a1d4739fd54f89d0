/*
 * Base for list fragments that fixes the setup order. onAttach stores the host activity,
 * onCreateView inflates getLayoutId and calls initView, and onViewCreated then calls initData, so
 * initData can use anything initView found. It also offers helpers that show or hide views, update
 * a SwipeRecyclerView's load-more or empty text, and show the download task count.
 */
package com.dalnelor.maingame.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.StringUtils;

import java.util.List;

/**
 * 列表页 Fragment 的基类：getLayoutId 给出布局，initView 查找控件，initData 加载数据。
 */
public abstract class SwipeListFragment extends Fragment {

    private Activity hostActivity;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData(View view, Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity; any other Context throws
        // ClassCastException.
        hostActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData(view, savedInstanceState);
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /** which 为 "MORE" 时设置底部加载提示，为 "Empty" 时以 state 作为空列表提示 */
    public void setLoadState(SwipeRecyclerView swipeRecyclerView, String state, String which) {
        // which must not be null; a value other than "MORE" or "Empty" changes nothing.
        if (which.equals("MORE")) {
            // Only presence matters here: any non-empty state shows the loading text, while null
            // or empty shows the no-more text.
            if (StringUtils.isNotEmpty(state)) {
                swipeRecyclerView.setLoadMoreText("加载中...");
            } else {
                swipeRecyclerView.setLoadMoreText("没有更多数据");
            }
        } else if (which.equals("Empty")) {
            // Each call makes a new TextView, which replaces the previous empty view.
            TextView empty = new TextView(hostActivity);
            empty.setText(state);
            swipeRecyclerView.setEmptyView(empty);
        }
    }

    /** 在 countView 上显示下载任务数，没有任务时隐藏 */
    public void showItemCount(TextView countView) {
        if (countView != null) {
            // Counts every task that TaskDao returns; with 3 tasks the view shows "3", and with
            // none or a null list it is hidden.
            List<?> tasks = TaskDao.getInstance(hostActivity).getAllTasks();
            if (tasks != null && tasks.size() > 0) {
                countView.setVisibility(View.VISIBLE);
                countView.setText(tasks.size() + "");
            } else {
                countView.setVisibility(View.GONE);
            }
        }
    }
}
