/*
 * Shows paged search results for one query string. Each request posts the query and the current
 * page index. The parsed NewsItem page either replaces the shared items list (page 0) or extends
 * it, and the adapter redraws from that list. Pull-to-refresh resets the page to 0 and load-more
 * advances it before requesting; failed and empty pages pass the index through
 * UpdateManager.decrementCount. A Tag event on the default EventBus swaps in a new query and
 * restarts from page 0. Automatic loading waits until initData has run and the inherited visible
 * flag is set, and it stops once loadFinished is set.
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
import com.dalnelor.maingame.adapter2.InformationAdapter;
import com.dalnelor.maingame.api.NewsParser;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.NewsItem;
import com.dalnelor.maingame.bean.Tag;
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
 * 首页搜索结果
 */
public class SearchResultFragment extends LazyFragment {
    private View rootView;
    private LinearLayout progressView;
    private SwipeRecyclerView recyclerView;
    private InformationAdapter adapter;
    private String query;
    /**
     * Set only in initData, so loadData cannot fetch before the views have been found.
     */
    private boolean dataLoaded;
    /**
     * Set after any response reaches onSuccess and cleared only by onSearchQueryEvent. Refresh and
     * load-more call requestSearchData directly, so this flag does not block them.
     */
    private boolean loadFinished;
    private int pageIndex = 0; //下一个需要加载数据的页码
    /**
     * The one list the adapter shows. showResults copies each parsed page into it rather than
     * keeping the parsed list itself.
     */
    private final List<NewsItem> items = new ArrayList<NewsItem>();

    @Override
    protected int getLayoutId() {
        return R.layout.layout_search_fragment;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    protected void initView(View rootView) {
        // Pairs with the unregister in onDestroy; the Tag subscriber below can only fire between
        // the two calls.
        EventBus.getDefault().register(this);
        progressView = rootView.findViewById(R.id.progess);
        recyclerView = rootView.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Page 0 makes showResults replace the list instead of appending to it.
                pageIndex = 0;
                requestSearchData(getHostActivity());
            }

            @Override
            public void onLoadMore() {
                // Advanced before the request so that the request names the page wanted; after
                // page 0 has loaded, this asks for page 1.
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
        this.rootView = rootView;
        dataLoaded = true;
        loadData();
    }

    @Override
    protected void loadData() {
        if (!dataLoaded || !visible || loadFinished) {
            return;
        }
        showView(progressView);
        requestSearchData(getHostActivity());
    }

    public void requestSearchData(final Context context) {
        // The page size is fixed at 10, and showResults treats any shorter page as the last one.
        Map params = new HashMap<>();
        params.put("siteid", "124");
        params.put("query", this.query);
        params.put("level", "root");
        params.put("publishtargetid", "App");
        params.put("pageindex", pageIndex+"");
        params.put("pagesize", "10");
        params.put("columns", "id,catalogid,title,summary,publishdate,downlinedate,addtime,logofile,gamelogo,link");
        ApiClient.getInstance().post(getHostActivity(), ApiUrls.CONTENT_DATA_URL, params, new AsyncHttpResponseHandler() {
            //请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    //解析
                    List<NewsItem> items = NewsParser.parseNewsList(SearchResultFragment.this.getHostActivity(),result);
                    //提交
                    showResults(context, items);
                } catch (JSONException e) {
                    // On a parse error the spinner and swipe state are cleared and the page index
                    // is rolled back before the JSON error toast.
                    e.printStackTrace();
                    recyclerView.complete();
                    hideView(progressView);
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    ToastUtil.getInstance().show(context,context.getResources().getString(R.string.jsonerrormsg),null);
                }
                // Reached on both the parsed path and the JSON-error path, so one response of
                // either kind stops loadData from fetching again.
                loadFinished = true;
                recyclerView.complete();
                hideView(progressView);
            }

            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                recyclerView.complete();
                hideView(progressView);
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                ToastUtil.getInstance().show(context,context.getResources().getString(R.string.errormsg),null);
            }
        });
    }

    public void showResults(final Context context, List<NewsItem> items){
        // Created on the first page and bound to the field list, so the later setItems calls pass
        // the same instance.
        if(adapter==null){
            adapter = new InformationAdapter(getHostActivity(),this.items);
            recyclerView.setAdapter(adapter);
        }
        if (items != null && items.size() > 0) {
            // Fewer than 10 rows means no further page: 7 rows shows the end message, while
            // exactly 10 re-enables load-more.
            if (items.size() < 10) {
                recyclerView.onNoMore("\u6ca1\u6709\u66f4\u591a\u6570\u636e...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }
            // Pages 1 and up append, and page 0 (from a refresh or a new query) replaces. The
            // parsed list is cleared after its rows are copied.
            if (pageIndex > 0) {
                this.items.addAll(items);
                items.clear();
            } else {
                this.items.clear();
                this.items.addAll(items);
                items.clear();
            }
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        } else {
            // An empty page leaves the shown rows as they are and rolls the index back, so a later
            // load-more asks for the same page again.
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
            recyclerView.onNoMore("\u6ca1\u6709\u66f4\u591a\u6570\u636e...");
        }
    }

    @Subscribe
    public void onSearchQueryEvent(Tag tag){
        // The event's label becomes the new query. Clearing loadFinished and the rows lets
        // loadData start over from page 0 if the fragment is visible.
        query = tag.getLabel();
        pageIndex = 0;
        loadFinished = false;
        items.clear();
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        loadData();
    }
}
