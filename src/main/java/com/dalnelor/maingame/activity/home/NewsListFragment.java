/*
 * Shows a paged list of news items for one game, which must be given through setGame before the
 * view is built. initData wires the adapter and swipe listener and, when a game is set, fetches
 * page 0. Refresh resets pageIndex to 0 and load-more raises it by one before calling loadNews,
 * whose reply is parsed and passed to showNews. showNews replaces the list on page 0 and appends
 * on later pages, and error paths replace pageIndex with UpdateManager.decrementCount's result.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.adapter2.InformationAdapter;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.NewsItem;
import com.dalnelor.maingame.api.NewsParser;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

public class NewsListFragment extends SwipeListFragment {

    private SwipeRecyclerView recyclerView;
    private GameBean gameInfo;
    private View rootView;

    /**
     * Zero-based page of the latest request; loadNews sends its value and showNews reads it again
     * when the reply arrives.
     */
    private int pageIndex = 0;
    /**
     * The one list the adapter is built with; it is changed in place rather than replaced.
     */
    private List<NewsItem> newsItems = new ArrayList<>();
    private InformationAdapter adapter;
    private LinearLayout progressLayout;

    /**
     * Must run before initData for anything to load; without a game the first load, refresh and
     * load-more all do nothing.
     */
    public void setGame(GameBean game) {
        this.gameInfo = game;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swiperecyclerview;
    }

    @Override
    protected void initView(View view) {
        progressLayout = view.findViewById(R.id.progess);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {

        this.rootView = view;

        // The spinner is shown before the game check; only a request sent below has callbacks that
        // hide it.
        showView(progressLayout);
        adapter = new InformationAdapter(getHostActivity(), newsItems);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                if (gameInfo != null) {
                    pageIndex = 0;
                    loadNews(getHostActivity());
                }
            }

            @Override
            public void onLoadMore() {
                if (gameInfo != null) {
                    pageIndex = pageIndex + 1;
                    loadNews(getHostActivity());
                }
            }
        });

        if (gameInfo != null) {
            showView(progressLayout);
            pageIndex = 0;
            loadNews(getHostActivity());
        }

    }

    /**
     * Sends a POST for a page of ten news items for gameInfo at the current pageIndex, with the
     * listed columns; gameInfo must be non-null because its id is read, and each shown caller
     * checks this first.
     */
    public void loadNews(final Context context) {

        Map<String, String> params = new HashMap<>();
        params.put("siteid", "124");
        params.put("catalogalias", "game_content_xwzx");
        params.put("publishtargetid", "App");
        params.put("ordertype", "Recent");
        params.put("pageindex", pageIndex + "");
        // The game's id goes in as appid, so the news is limited to this game.
        params.put("appid", gameInfo.getId());
        params.put("pagesize", "10");
        params.put("columns", "id,catalogid,title,summary,publishdate,downlinedate,addtime,logofile,gamelogo,link");

        ApiClient.getInstance().post(getHostActivity(), ApiUrls.CONTENT_DATA_URL, params,
                new com.loopj.android.http.AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        try {
                            // A parsed page goes to showNews, which hides the spinner and
                            // completes the swipe itself.
                            List<NewsItem> items = NewsParser.parseNewsList(getHostActivity(), responseString);
                            showNews(items);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(getHostActivity(), getHostActivity()
                                    .getResources().getString(R.string.jsonerrormsg), null);
                            // After a parse error pageIndex takes decrementCount's result, then
                            // the spinner hides and the swipe completes so the list can be pulled
                            // again.
                            pageIndex = UpdateManager.decrementCount(pageIndex, "");
                            hideView(progressLayout);
                            recyclerView.complete();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideView(progressLayout);
                        ToastUtil.getInstance().show(getHostActivity(), getHostActivity()
                                .getResources().getString(R.string.errormsg), null);
                        // A network failure takes the same recovery as a parse error, with the
                        // general error message instead.
                        pageIndex = UpdateManager.decrementCount(pageIndex, "");
                        recyclerView.complete();
                    }
                });

    }

    /**
     * A full page of 10 keeps load-more on, while a shorter one, say 4 items, marks the end. Page
     * 0 replaces the list and later pages append. An empty or null page shows the empty state on
     * page 0, keeps load-more on later pages, and passes pageIndex through decrementCount.
     */
    public void showNews(List<NewsItem> items) {

        if (items != null && items.size() > 0) {
            if (items.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }

            if (pageIndex > 0) {
                this.newsItems.addAll(items);
                // Clears the parsed list only after its items are copied into newsItems.
                items.clear();
            } else {
                this.newsItems.clear();
                this.newsItems.addAll(items);
                items.clear();
            }
            adapter.setItems(newsItems);
            adapter.notifyDataSetChanged();
        } else {
            if (pageIndex > 0) {
                setLoadState(recyclerView, "", "MORE");
            } else {
                setLoadState(recyclerView, "没有相关资讯", "Empty");
            }
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
        }
        // Runs on every path, so the swipe finishes and the spinner hides whether or not items
        // were added.
        recyclerView.complete();
        hideView(progressLayout);

    }
}
