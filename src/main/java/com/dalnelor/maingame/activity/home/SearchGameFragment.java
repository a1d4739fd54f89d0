/*
 * Shows paged game search results for a query and loads lazily, once the view exists and the
 * fragment is visible. initData marks the view as ready and calls loadData. loadData sends a
 * request only when the data is ready, visible is true and the current query has not been loaded
 * yet. requestSearchData posts the query and page to SEARCH_DATA_URL, and showResults replaces or
 * extends items and attaches download state. A Tag event on the default EventBus carries a new
 * query: it resets the page, the loaded flag and the list, then calls loadData again.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.LazyFragment;
import com.dalnelor.maingame.adapter2.GameListAdapter;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.Tag;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * 首页搜索结果：游戏
 */
public class SearchGameFragment extends LazyFragment {
    private LinearLayout progressView;
    private SwipeRecyclerView recyclerView;
    private GameListAdapter adapter;
    private String query;
    /**
     * Set once initData has run, so loadData never touches views that are not built yet.
     */
    private boolean dataLoaded;
    /**
     * Set by the first successful response and cleared only by a new query, so becoming visible
     * again does not repeat the search.
     */
    private boolean loadFinished;
    private int pageIndex = 0; //下一个需要加载数据的页码
    private final List<GameBean> items = new ArrayList<GameBean>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_search_fragment;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    protected void initView(View rootView) {
        EventBus.getDefault().register(this);
        progressView = rootView.findViewById(R.id.progess);
        recyclerView = rootView.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                requestSearchData(getHostActivity());
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                requestSearchData(getHostActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        dataLoaded = true;
        loadData();
    }

    @Override
    protected void loadData() {
        // visible comes from LazyFragment, and all three checks must pass before any request is
        // sent.
        if (!dataLoaded || !visible || loadFinished) {
            return;
        }
        showView(progressView);
        requestSearchData(getHostActivity());
    }

    public void requestSearchData(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "apk");
        params.put("type", "0");
        // platform, type and siteid are fixed; only query and pageindex vary between calls.
        params.put("siteid", "124");
        params.put("query", this.query);
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        params.put("columns", "ID,Name,type,filesize,version,filepath,addtime,instruction," +
                "link,downloadnum,score,downloadlink,logofile,attributename,description," +
                "categoryidname,catalogid,publishdate,modifytime,unreadcount,lastnoticecontent," +
                "astnoticetime,content,title,providername,sharepath,thumnaillogofile,developer," +
                "operationtypename,versiontime,gameagio,gamegold,gametime,gamegift");
        ApiClient.getInstance().post(context, ApiUrls.SEARCH_DATA_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    List<GameBean> games = DownloadHelper.parseGameList(result);
                    showResults(context, games);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                // Set on any successful HTTP response, including one whose body failed to parse,
                // so loadData will not retry that query. onFailure leaves it unset, so a later
                // loadData retries.
                loadFinished = true;
                recyclerView.complete();
                hideView(progressView);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                recyclerView.complete();
                hideView(progressView);
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    public void showResults(Context context, List<GameBean> games) {
        // The adapter is created with the first result, so a Tag event that arrives earlier finds
        // none and skips the redraw.
        if (adapter == null) {
            adapter = new GameListAdapter(getHostActivity());
            recyclerView.setAdapter(adapter);
        }
        if (games != null && games.size() > 0) {
            // Fewer than 10 games marks the last page: 3 results turns load-more off, while 10
            // leaves it on.
            if (games.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }
            if (pageIndex > 0) {
                items.addAll(games);
            } else {
                items.clear();
                items.addAll(games);
            }
            // Installed status is synced before the task map is built, so each row shows the
            // current state when the adapter redraws.
            DownloadHelper.getInstance().syncInstalledStatus(context);
            List<DownloadTask> tasks = DownloadHelper.getInstance().getAllTasks(context);
            adapter.setDownloadTasks(DownloadHelper.getInstance().buildTaskMap(tasks));
            adapter.setGames(items);
            adapter.notifyDataSetChanged();
        } else {
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
            recyclerView.onNoMore("没有更多数据...");
        }
    }

    @Subscribe
    public void onSearchQueryEvent(Tag tag) {
        // The old results are cleared at once so they do not stay on screen during the new search.
        // loadData then searches only if the fragment is visible; otherwise the search waits for
        // the next loadData call.
        query = tag.getLabel();
        pageIndex = 0;
        loadFinished = false;
        items.clear();
        if (adapter != null) {
            adapter.setGames(items);
            adapter.notifyDataSetChanged();
        }
        loadData();
    }
}
