/*
 * Lists apps from the search endpoint, filtered by the tags string, sorted with ordertype 1, ten
 * per page, with per-row download progress. Refresh asks for page 0 and load-more for the next
 * page. Responses pass through showResults, which fills the shared items list and then rebuilds
 * both the game-id-to-row map and the download task map the adapter reads. EventBus subscribers
 * use the row map to redraw one row when progress arrives, or reload task state for every row when
 * a state code arrives. Both buses are registered in initView and released in onDestroy.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.adapter2.GameListAdapter;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.download.DownloadEvent;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.EventBusProvider;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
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
 * App 应用搜索列表
 */
public class TypeAppSearchFragment extends SwipeListFragment {
    private View rootView;
    private LinearLayout progressView;
    private SwipeRecyclerView recyclerView;
    private GameListAdapter adapter;
    private String tags;
    /**
     * Handed to the adapter through setPageType on each non-empty page.
     */
    private final String hotPageTag = "a_typeapp_hot_page";
    //下载位置记录
    private Map<String, Integer> downloadPositions = new HashMap<>();

    /**
     * Page 0 means a fresh list. Failed or empty pages pass the index through
     * UpdateManager.decrementCount so that page can be fetched again.
     */
    private int pageIndex = 0; //下一个需要加载数据的页码
    /**
     * Rows the adapter shows. downloadPositions is rebuilt from this list, so its positions index
     * into it.
     */
    private final List<GameBean> items = new ArrayList<GameBean>();

    public void setTags(String tags) {
        this.tags = tags;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_newgame;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusProvider.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void initView(View rootView) {
        // Both the EventBusProvider bus and the default EventBus deliver to the subscribers below;
        // onDestroy unregisters from both.
        EventBusProvider.getBus().register(this);
        EventBus.getDefault().register(this);
        progressView = rootView.findViewById(R.id.progess);
        recyclerView = rootView.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        this.rootView = rootView;
        // Attached after initView has found recyclerView, which the listener needs.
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
        // Created before the first request, so the null check in showResults is only a fallback.
        if(adapter==null){
            adapter = new GameListAdapter(getHostActivity());
            recyclerView.setAdapter(adapter);
        }
        showView(progressView);
        requestSearchData(getHostActivity());
    }

    public void requestSearchData(final Context context) {
        Map params = new HashMap<>();
        params.put("platform", "apk");
        params.put("type", "0");
        params.put("siteid", "124");
        // Sort order 1; the hot list sends 2 and otherwise the same parameters.
        params.put("ordertype", "1");
        // Read when the request is built, so setTags must come before initData for the first page
        // to be filtered.
        params.put("tags", this.tags);
        params.put("pageindex", pageIndex+"");
        // Ten rows per page, which the size check in showResults relies on.
        params.put("pagesize", "10");
        params.put("columns", "ID,Name,type,filesize,version,filepath,addtime,instruction," +
                "link,downloadnum,score,downloadlink,logofile,attributename,description," +
                "categoryidname,catalogid,publishdate,modifytime,unreadcount,lastnoticecontent," +
                "astnoticetime,content,title,providername,sharepath,thumnaillogofile,developer," +
                "operationtypename,versiontime,gameagio,gamegold,gametime,gamegift");

        ApiClient.getInstance().post(context, ApiUrls.SEARCH_DATA_URL, params, new AsyncHttpResponseHandler() {
            //请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset.
                String result = new String(responseBody);
                try {
                    //解析
                    List<GameBean> items = DownloadHelper.parseGameList(result);
                    //显示结果
                    showResults(context, items);
                    // The spinner and swipe state are reset again after the try block, so every
                    // path through onSuccess ends with them cleared.
                    hideView(progressView);
                    recyclerView.complete();
                } catch (JSONException e) {
                    // On a parse error the page is rolled back so that load-more retries it, then
                    // the JSON error text is shown.
                    e.printStackTrace();
                    hideView(progressView);
                    recyclerView.complete();
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");//翻页回退
                    //接口报错提醒
                    ToastUtil.getInstance().show(context,context.getResources().getString(R.string.jsonerrormsg),null);
                }
                hideView(progressView);
                recyclerView.complete();
            }

            //请求失败
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request takes the same rollback and shows the generic error text.
                hideView(progressView);
                recyclerView.complete();
                pageIndex = UpdateManager.decrementCount(pageIndex, "");//翻页回退
                //服务错误提醒
                ToastUtil.getInstance().show(context,context.getResources().getString(R.string.errormsg),null);
            }
        });
    }

    /**
     * 显示处理更新
     */
    public void showResults(final Context context, List<GameBean> items){
        // Only used if showResults runs before initData has created the adapter.
        if(adapter==null){
            adapter = new GameListAdapter(context);
            recyclerView.setAdapter(adapter);
        }
        if (items != null && items.size() > 0) {
            // A short page marks the end: 6 rows shows the end text, while 10 rows keeps load-more
            // on.
            if (items.size() < 10) {
                recyclerView.onNoMore("\u6ca1\u6709\u66f4\u591a\u6570\u636e...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }
            // Later pages append and page 0 replaces; the parsed page is cleared once its rows are
            // copied.
            if (pageIndex > 0) {
                this.items.addAll(items);
                items.clear();
            } else {
                this.items.clear();
                this.items.addAll(items);
                items.clear();
            }
            //重新构建下载索引
            downloadPositions = DownloadHelper.getInstance().buildGameIndexMap(downloadPositions,this.items);
            //下载安装扫描
            DownloadHelper.getInstance().syncInstalledStatus(context);
            // Runs after the row map rebuild and the installed-status sync, so the redraw below
            // uses current task state.
            refreshDownloadState(context);
            adapter.setPageType(hotPageTag);
            adapter.setGames(this.items);
            adapter.notifyDataSetChanged();
        } else {
            // An empty page 0 empties the list. An empty later page keeps what is shown: an empty
            // page 2 leaves the 20 rows from pages 0 and 1.
            if (pageIndex == 0) {
                this.items.clear();
                adapter.notifyDataSetChanged();
            }
            pageIndex = UpdateManager.decrementCount(pageIndex, "");//翻页回退
            recyclerView.onNoMore("\u6ca1\u6709\u66f4\u591a\u6570\u636e...");
        }
    }
    /**
     * Fetches all download tasks, keys them with buildTaskMap and gives the map to the adapter.
     * The map is discarded when there is no adapter.
     */
    public void refreshDownloadState(Context context){
        //item下载状态同步
        List<DownloadTask> tasks = DownloadHelper.getInstance().getAllTasks(context);
        Map<String, DownloadTask> taskMap = DownloadHelper.getInstance().buildTaskMap(tasks);
        if(adapter!=null){
            adapter.setDownloadTasks(taskMap);
        }
    }
    @Subscribe
    public void onDownloadEvent(DownloadEvent event) {
        AppLog.logInfo("", event.getTask().getFileSize() + "");
        if (adapter != null) {
            DownloadTask task = event.getTask();
            //提交更新
            int position = -1;
            // Progress for a game id not in the row map, or any that arrives before the first
            // page, keeps position at -1 and is ignored.
            if(downloadPositions!=null&&downloadPositions.size()>0&&downloadPositions.containsKey(task.getGameId())){
                position = downloadPositions.get(task.getGameId());
            }
            if(position ==-1){
                return;
            }
            // Redraws just that row's progress, then refreshes the task map for later binds.
            adapter.updateItemProgress(event, recyclerView.getRecyclerView(), position);
            refreshDownloadState(getHostActivity());
        }
    }
    @Subscribe
    public void onDownloadStateEvent(TypeCodes codes){
        // Type value 1 does nothing, and 2, 3 and 4 reload the task map and redraw all rows; any
        // other value is ignored.
        switch (codes.getTypeValue()){
            case 1:
            {
                break;
            }
            case 2:
            {
                refreshDownloadState(getHostActivity());
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                break;
            }
            case 3:
            case 4:
            {
                refreshDownloadState(getHostActivity());
                if(adapter!=null){
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
