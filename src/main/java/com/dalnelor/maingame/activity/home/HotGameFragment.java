/*
 * Fetches a tag-filtered game list from ApiUrls.SEARCH_DATA_URL ten rows at a time with ordertype
 * "2", shows it in a SwipeRecyclerView through a GameListAdapter, and keeps each row's download
 * state current. initView registers with two event buses and finds the views. initData wires
 * refresh and load-more to loadGames and starts the first load. A parsed response goes to
 * showGames, which replaces or extends games, rebuilds the id-to-row map and reloads download
 * tasks before redrawing. The @Subscribe handlers then use that map and the task list to update
 * one row or the whole list as events arrive.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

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

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class HotGameFragment extends SwipeListFragment {

    private View rootView;
    private String tags;
    private GameListAdapter adapter;
    private SwipeRecyclerView swipeRecyclerView;
    private LinearLayout progressLayout;
    /**
     * Passed to adapter.setPageType each time a non-empty page is shown.
     */
    private final String adapterType = "a_type_hot_page";
    /**
     * Maps a game id to its row in games; rebuilt after each shown page and read by
     * onDownloadEvent to find the row an event belongs to.
     */
    private Map<String, Integer> itemPositions = new HashMap<>();
    /**
     * Zero-based page sent by loadGames: refresh sets it to 0, load-more raises it first, and
     * showGames reads it to choose between replacing and appending.
     */
    private int pageIndex = 0;
    /**
     * Holds every row loaded since the last page-0 response; this same instance is handed to the
     * adapter each time.
     */
    private final List<GameBean> games = new ArrayList<>();

    /**
     * Read when each request is built, so set it before initData starts the first load.
     */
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
        // Undoes both registrations made in initView, so neither bus keeps delivering to a
        // destroyed fragment.
        EventBusProvider.getBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void initView(View rootView) {
        // Download and status events are received from both buses; the handlers check adapter for
        // null because events can arrive before any data is loaded.
        EventBusProvider.getBus().register(this);
        EventBus.getDefault().register(this);

        progressLayout = rootView.findViewById(R.id.progess);
        swipeRecyclerView = rootView.findViewById(R.id.swipeRecyclerView);
        swipeRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    @Override
    protected void initData(View rootView,Bundle savedInstanceState) {
        this.rootView = rootView;

        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Restarting at page 0 makes showGames clear games instead of appending.
                pageIndex = 0;
                loadGames(getHostActivity());
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so showGames sees pageIndex > 0 and appends.
                pageIndex += 1;
                loadGames(getHostActivity());
            }
        });
        if (adapter == null) {
            adapter = new GameListAdapter(getHostActivity());
            swipeRecyclerView.setAdapter(adapter);
        }

        // The progress layout is shown only for this first load; both response callbacks hide it.
        showView(progressLayout);
        loadGames(getHostActivity());
    }

    public void loadGames(final Context context){
        // Example: the second load-more after a refresh sends pageindex "2" with pagesize "10".
        Map<String,String> params =new HashMap<>();
        params.put("platform","apk");
        params.put("type","0");
        params.put("siteid","124");
        params.put("ordertype","2");
        params.put("tags",tags);
        params.put("pageindex",pageIndex+"");
        params.put("pagesize","10");
        params.put("columns","ID,Name,type,filesize,version,filepath,addtime,instruction,link,downloadnum,score,downloadlink,logofile,attributename,description,categoryidname,catalogid,publishdate,modifytime,unreadcount,lastnoticecontent,astnoticetime,content,title,providername,sharepath,thumnaillogofile,developer,operationtypename,versiontime,gameagio,gamegold,gametime,gamegift");

        ApiClient.getInstance().post(context, ApiUrls.SEARCH_DATA_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    // A JSONException skips showGames, so games and the list stay unchanged, and
                    // pageIndex takes the value UpdateManager.decrementCount returns.
                    List<GameBean> list=DownloadHelper.parseGameList(response);
                    showGames(context,list);
                    hideView(progressLayout);
                    swipeRecyclerView.complete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideView(progressLayout);
                    swipeRecyclerView.complete();
                    pageIndex=UpdateManager.decrementCount(pageIndex,"");
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                hideView(progressLayout);
                swipeRecyclerView.complete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideView(progressLayout);
                swipeRecyclerView.complete();
                // Same cleanup as the parse-error path: hide progress, call complete(), replace
                // pageIndex via UpdateManager.decrementCount, show a toast.
                pageIndex=UpdateManager.decrementCount(pageIndex,"");
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    public void showGames(Context context,List<GameBean> list){
        if (adapter == null) {
            adapter = new GameListAdapter(context);
            swipeRecyclerView.setAdapter(adapter);
        }
        if(list!=null&&list.size()>0){
            // A page shorter than pagesize is taken as the last: 7 rows shows the no-more footer,
            // exactly 10 sets MORE, and if the next page comes back empty the else branch shows
            // the footer.
            if(list.size()<10){
                swipeRecyclerView.onNoMore("没有更多数据...");
            }else{
                setLoadState(swipeRecyclerView, "", "MORE");
            }
            // Page 0 replaces games, later pages append; the incoming list is emptied once its
            // items are copied.
            if (pageIndex>0) {
                games.addAll(list);
                list.clear();
            } else {
                games.clear();
                games.addAll(list);
                list.clear();
            }

            // Rebuilt over all of games, not just the new page, so row indices cover appended
            // pages too.
            itemPositions = DownloadHelper.getInstance().buildGameIndexMap(itemPositions, games);
            // Installed state is synced and tasks reloaded before notifyDataSetChanged so the
            // redraw shows current status.
            DownloadHelper.getInstance().syncInstalledStatus(context);
            refreshItemStatus(context);

            adapter.setPageType(adapterType);
            adapter.setGames(games);
            adapter.notifyDataSetChanged();
        }
        else {
            // A null or empty page means nothing more to load; pageIndex takes the value
            // UpdateManager.decrementCount returns.
            pageIndex=UpdateManager.decrementCount(pageIndex,"");
            swipeRecyclerView.onNoMore("没有更多数据...");
        }
    }

    public void refreshItemStatus(Context context) {
        // Reloads every download task and gives the adapter a map built from them; tasks are
        // fetched even when adapter is null.
        List<DownloadTask> tasks = DownloadHelper.getInstance().getAllTasks(context);
        Map<String, DownloadTask> taskMap = DownloadHelper.getInstance().buildTaskMap(tasks);
        if (adapter != null) adapter.setDownloadTasks(taskMap);
    }

    @Subscribe
    public void onDownloadEvent(DownloadEvent downloadEvent) {
        AppLog.logInfo("", downloadEvent.getTask().getFileSize() + "");
        if (adapter != null) {
            DownloadTask downloadTask = downloadEvent.getTask();
            int index = -1;
            // Example: if the event's game id sits at row 3, index becomes 3 and only that row is
            // updated; ids not in the map leave -1 and the event is ignored.
            if (itemPositions != null && itemPositions.size() > 0) {
                if (itemPositions.containsKey(downloadTask.getGameId())) {
                    index = itemPositions.get(downloadTask.getGameId());
                }
            }

            if (index != -1) {
                adapter.updateItemProgress(downloadEvent, swipeRecyclerView.getRecyclerView(), index);
                refreshItemStatus(getHostActivity());
            }
        }
    }

    @Subscribe
    public void onItemStatusEvent(TypeCodes typeCodes) {
        // Type value 1 does nothing; 2, 3 and 4 reload download tasks and redraw every row; other
        // values are ignored.
        if (typeCodes.getTypeValue() == 1) {

        } else if (typeCodes.getTypeValue() == 2) {
            refreshItemStatus(getHostActivity());
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if (typeCodes.getTypeValue() == 3 ||
                typeCodes.getTypeValue() == 4) {
            refreshItemStatus(getHostActivity());
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

}
