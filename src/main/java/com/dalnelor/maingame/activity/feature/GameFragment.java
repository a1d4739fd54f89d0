/*
 * Shows the paged list of game topics, with pull-to-refresh and load-more. initData wires the
 * SwipeRecyclerView listener, creates the adapter once and requests the page held in pageIndex;
 * refresh resets pageIndex to 0 and load-more increments it. requestFeatures posts the page
 * request, parses the _RESULT array into FeatureBean objects and passes them to showFeatures,
 * which replaces or extends the shared features list. Every outcome hides the progress view and
 * calls complete, and every failure passes pageIndex through UpdateManager.decrementCount.
 */
package com.dalnelor.maingame.activity.feature;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.adapter2.FeatureGameAdapter;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ToastUtil;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏专题列表
 */
public class GameFragment extends SwipeListFragment {

    private LinearLayout progressView;
    private SwipeRecyclerView recyclerView;
    private FeatureGameAdapter adapter;
    /**
     * Zero-based page to request; set by the listener before each request and passed through
     * decrementCount after a failed or empty one.
     */
    private int pageIndex = 0;
    /**
     * Accumulates every page shown so far; the adapter is handed this same list.
     */
    private List<FeatureBean> features = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feature_list;
    }

    @Override
    protected void initView(View view) {
        progressView = view.findViewById(R.id.progess);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                requestFeatures(getHostActivity());
            }

            @Override
            public void onLoadMore() {
                pageIndex = pageIndex + 1;
                requestFeatures(getHostActivity());
            }
        });
        if (adapter == null) {
            adapter = new FeatureGameAdapter(getHostActivity());
            recyclerView.setAdapter(adapter);
        }
        // The progress view stays up until the first response or failure hides it.
        showView(progressView);
        requestFeatures(getHostActivity());
    }

    public void requestFeatures(final Context context) {
        Map<String, String> params = new HashMap<>();
        // Both refresh and load-more read the page from this field, so it must be set before the
        // call; after a first load and two load-mores, for example, the request asks for page 2.
        params.put("pageindex", "" + pageIndex);
        params.put("pagesize", "10");
        ApiClient.getInstance().post(context, ApiUrls.TOPIC_GAME_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    int status = object.getInt("_Status");
                    // Any _Status other than 1 counts as a failure and shows the server's
                    // _Message.
                    if (status == 1) {
                        JSONArray array = object.getJSONArray("_RESULT");
                        Gson gson = new Gson();
                        List<FeatureBean> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(gson.fromJson(array.getString(i), FeatureBean.class));
                        }
                        showFeatures(list);
                    } else {
                        pageIndex = UpdateManager.decrementCount(pageIndex, "");
                        ToastUtil.getInstance().show(context, object.getString("_Message"), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    // A body that is not valid JSON, or lacks _Status, _RESULT or _Message, ends
                    // up here and shows the generic JSON error text.
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                // Runs after both branches and after the catch, so the spinner and the list's
                // loading state end however the body turned out.
                hideView(progressView);
                recyclerView.complete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                hideView(progressView);
                recyclerView.complete();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    public void showFeatures(List<FeatureBean> list) {
        if (list.size() > 0) {
            // A short page means there is nothing more: with a page size of 10, a page of 7 stops
            // load-more, while exactly 10 keeps it on.
            if (list.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "加载中...", "MORE");
            }
            // Page 0 comes from the first load or a refresh, so old entries are dropped instead of
            // kept; later pages add to the end, so pages of 10 and then 4 give 14 items.
            if (pageIndex == 0) {
                features.clear();
            }
            features.addAll(list);
            adapter.setGames(features);
            adapter.notifyDataSetChanged();
        } else {
            // An empty page also marks the end, and the list contents stay as they were.
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
            recyclerView.onNoMore("没有更多数据...");
        }
    }
}
