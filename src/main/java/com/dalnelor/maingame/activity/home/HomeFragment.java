/*
 * Builds the home screen: a header with a banner carousel and shortcut images above a paged list
 * of games with live download state. Loading is chained: loadHomeData and pull-to-refresh call
 * loadAdBanners, whose success and failure both go on to loadGames, while load-more calls
 * loadGames alone. loadGames passes its reply to showGames, which replaces or appends to gameList
 * by pageIndex and rebuilds positionMap. firstLoad decides where the banner is filled: in the ad
 * callback on the first load, or in showGames for page 0 after a refresh. Download events arrive
 * on two buses, registered in initViews and released in onDestroy.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.adapter2.GameListAdapter;
import com.dalnelor.maingame.bean.AdBanner;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.activity.feature.FeatureActivity;
import com.dalnelor.maingame.download.DownloadEvent;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.EventBusProvider;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.api.RankingLoader;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.imagecycleview.ImageCycleView;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends SwipeListFragment {

    private ImageView newGameImage, chartsImage, typeImage, featureImage, infoImage, rightImage;
    private RelativeLayout rightLayout, newGameLayout;
    private TextView titleView, downloadCountView;

    private SwipeRecyclerView recyclerView;
    private GameListAdapter adapter;

    private HomeClickListener clickListener;
    private Intent intent;

    private LinearLayout progressLayout;
    private View headView;
    private ImageCycleView cycleView;

    /**
     * Page tag handed to the adapter in showGames through setPageType.
     */
    private final String pageTag = "a_index_p";
    private List<GameBean> gameList = new ArrayList<>();
    /**
     * Maps a game id to its index in gameList; onGameStatusEvent reads it to find the row to
     * update, so it is rebuilt whenever gameList changes.
     */
    private Map<String, Integer> positionMap = new HashMap<>();

    /**
     * Bitmaps created for the header images, kept so onDestroy can hand them to recycleBitmaps.
     */
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private boolean loaded = false;
    /**
     * Zero-based page of the latest game request; refresh sets it to 0, load-more adds one, and
     * error paths replace it with decrementCount's result.
     */
    private int pageIndex = 0;

    /**
     * True only until the first refresh or load-more, since both listener methods set it false.
     */
    private boolean firstLoad = true;
    /**
     * Replaced with a new list on each loadAdBanners call and kept afterwards so showGames can
     * rebuild the banner from it after a refresh.
     */
    List<AdBanner> adList;

    public static HomeFragment newInstance(String parameter) {
        Bundle args = new Bundle();
        // The parameter is stored in the fragment's arguments under the key ARGS.
        args.putString("ARGS", parameter);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initView(View view) {
        initViews(view);
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        initHeaderViews();
        loadHomeData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the collected header bitmaps to recycleBitmaps once the fragment is done with
        // them.
        DownloadHelper.recycleBitmaps(bitmaps);
        gameList.clear();
        // With gameList null, a game reply that arrives after this point returns early in
        // showGames.
        gameList = null;
        // Both buses are released here, matching the two registrations at the top of initViews.
        EventBus.getDefault().unregister(this);
        EventBusProvider.getBus().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the download count each time the fragment is shown again, so it reflects
        // downloads started on other screens.
        showItemCount(downloadCountView);
    }

    /**
     * Registers with both buses, then builds the views: toolbar views come from the fragment
     * layout, while the banner and shortcut images come from a header inflated here and set on the
     * recycler view. One HomeClickListener serves every clickable view and tells them apart by id.
     */
    public void initViews(View view) {

        EventBus.getDefault().register(this);
        EventBusProvider.getBus().register(this);

        clickListener = new HomeClickListener(getHostActivity());

        progressLayout = view.findViewById(R.id.progess);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));

        // Inflated with no parent so setHeadView can place it at the top of the list.
        headView = LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_home_headview, null, false);
        recyclerView.setHeadView(headView);

        titleView = view.findViewById(R.id.toolbar_title);
        rightLayout = view.findViewById(R.id.home_right_linear);
        rightImage = view.findViewById(R.id.home_right_img);
        downloadCountView = view.findViewById(R.id.down_num);

        newGameLayout = headView.findViewById(R.id.new_game_relative);
        cycleView = headView.findViewById(R.id.cycleView);
        newGameImage = headView.findViewById(R.id.new_game);
        chartsImage = headView.findViewById(R.id.game_charts);
        typeImage = headView.findViewById(R.id.game_type);
        featureImage = headView.findViewById(R.id.game_feature);
        infoImage = headView.findViewById(R.id.game_information);

        titleView.setOnClickListener(clickListener);
        rightLayout.setOnClickListener(clickListener);

        newGameLayout.setOnClickListener(clickListener);
        chartsImage.setOnClickListener(clickListener);
        typeImage.setOnClickListener(clickListener);
        featureImage.setOnClickListener(clickListener);
        infoImage.setOnClickListener(clickListener);

    }

    /**
     * Draws the toolbar background and five shortcut images, each bitmap recorded in bitmaps, then
     * sets the swipe listener: refresh runs the whole chain from the ads on, while load-more asks
     * only for the next games page.
     */
    public void initHeaderViews() {

        DownloadHelper.showBitmapInView(getHostActivity(), titleView, R.mipmap.title_line_background, bitmaps);
        DownloadHelper.showBitmapInView(getHostActivity(), newGameImage, R.mipmap.home1, bitmaps);
        DownloadHelper.showBitmapInView(getHostActivity(), chartsImage, R.mipmap.home2, bitmaps);
        DownloadHelper.showBitmapInView(getHostActivity(), typeImage, R.mipmap.home3, bitmaps);
        DownloadHelper.showBitmapInView(getHostActivity(), featureImage, R.mipmap.home4, bitmaps);
        DownloadHelper.showBitmapInView(getHostActivity(), infoImage, R.mipmap.home5, bitmaps);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                // Clearing firstLoad makes the ad callback skip the banner; showGames then
                // rebuilds it when page 0 arrives.
                firstLoad = false;
                loadAdBanners(getHostActivity());
            }

            @Override
            public void onLoadMore() {
                pageIndex = pageIndex + 1;
                firstLoad = false;
                loadGames(getHostActivity());
            }
        });

    }


    /**
     * Creates the adapter only once, shows the spinner and starts the chain; the spinner is hidden
     * when loadGames gets a reply.
     */
    public void loadHomeData() {
        if (adapter == null) {
            adapter = new GameListAdapter(getHostActivity());
            recyclerView.setAdapter(adapter);
        }
        showView(progressLayout);
        loadAdBanners(getHostActivity());
    }

    /**
     * 广告位
     */
    public void loadAdBanners(final Context context) {
        // A fresh list per call, so banners from an earlier load never mix with new ones.
        adList = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("positioncode", "");
        ApiClient.getInstance().post(context, ApiUrls.ADV_DATA_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                AppLog.logInfo("imageplay", result);
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("_Status");
                    Gson gson = new Gson();
                    // Only status 1 reads _RESULT; any other status leaves adList empty and the
                    // chain still goes on to games.
                    if (status == 1) {
                        String re = object.getString("_RESULT");
                        JSONArray array = new JSONArray(re);
                        for (int i = 0; i < array.length(); i++) {
                            String item = array.getString(i);
                            // Each item is read twice: Gson fills the bean, then a JSONObject
                            // reads the nested adcontent fields into it.
                            AdBanner ad = gson.fromJson(item, AdBanner.class);
                            JSONObject json = new JSONObject(item);
                            if (json.has("adcontent")) {
                                JSONObject adcontent = json.getJSONObject("adcontent");
                                ad.setImgADLinkUrl(adcontent.getString("imgADLinkUrl"));
                                ad.setImgPath(adcontent.getString("ImgPath"));
                            }
                            adList.add(ad);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (firstLoad) {
                    DownloadHelper.setupBanner(getHostActivity(), cycleView, adList);
                }
                // Games load whatever the ad result was, and onFailure does the same, so a broken
                // ad service never blocks the list.
                loadGames(context);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                loadGames(context);
            }
        });
    }


    /**
     * Sends a POST for ten games at the current pageIndex with the listed columns. A parsed reply
     * goes to showGames, after which the spinner hides and the swipe completes; a parse error or
     * network failure shows a toast and passes pageIndex through decrementCount.
     */
    public void loadGames(final Context context) {

        Map<String, String> params = new HashMap<>();
        params.put("type", "5");
        params.put("clienttype", "apk");
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        params.put("columns", "ID,Name,type,filesize,version,filepath,addtime,instruction," +
                "link,downloadnum,score,downloadlink,logofile,attributename,description," +
                "categoryidname,catalogid,publishdate,modifytime,unreadcount,lastnoticecontent," +
                "astnoticetime,content,title,providername,sharepath,thumnaillogofile,developer," +
                "operationtypename,versiontime,gameagio,gamegold,gametime,gamegift");

        ApiClient.getInstance().post(context, ApiUrls.RANKING_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody);
                try {
                    List<GameBean> games = DownloadHelper.parseGameList(responseString);
                    showGames(context, games);
                    hideView(progressLayout);
                    recyclerView.complete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    hideView(progressLayout);
                    recyclerView.complete();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                hideView(progressLayout);
                recyclerView.complete();
            }
        });
    }

    public void showGames(Context context, List<GameBean> games) {
        // a reply that comes after the screen is gone finds no list
        if (gameList == null) {
            return;
        }
        // Creates the adapter here if loadHomeData has not.
        if (adapter == null) {
            adapter = new GameListAdapter(context);
            recyclerView.setAdapter(adapter);
        }
        if (games != null && games.size() > 0) {
            // A page of fewer than 10 games means the end; for example 6 games mark no more, while
            // exactly 10 keep load-more on.
            if (games.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }

            if (pageIndex > 0) {
                gameList.addAll(games);
            } else {
                gameList.clear();
                gameList.addAll(games);
            }

            // Rebuilt over the whole of gameList, so indices stay right after a page is appended.
            positionMap = DownloadHelper.getInstance().buildGameIndexMap(positionMap, gameList);

            // Installed status is synced before the task states are copied into the adapter, and
            // both happen before notifyDataSetChanged redraws the rows.
            DownloadHelper.getInstance().syncInstalledStatus(context);
            refreshGameStatus(context);
            adapter.setPageType(pageTag);
            adapter.setGames(gameList);
            // After a refresh the ad callback skipped the banner, so it is set here once page 0
            // has arrived.
            if (pageIndex == 0 && !firstLoad){
                DownloadHelper.setupBanner(getHostActivity(), cycleView, adList);
            }
            adapter.notifyDataSetChanged();
        } else {
            // An empty or null page shows a toast and passes pageIndex through decrementCount; the
            // swipe and spinner are left to loadGames' callback.
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
            ToastUtil.getInstance().show(context, "没有更多数据", null);
        }
    }

    /**
     * 刷新当前列表的游戏状态
     */
    public void refreshGameStatus(Context context) {
        List<DownloadTask> tasks = DownloadHelper.getInstance().getAllTasks(context);
        Map<String, DownloadTask> tasksMap = DownloadHelper.getInstance().buildTaskMap(tasks);
        if (adapter != null) {
            adapter.setDownloadTasks(tasksMap);
        }
    }

    @Subscribe
    public void onGameStatusEvent(DownloadEvent event) {
        if (adapter != null) {
            DownloadTask task = event.getTask();
            int position = -1;
            // Events for games not in positionMap, or arriving before any game is listed, leave
            // position at -1 and change nothing.
            if (positionMap != null && positionMap.size() > 0 && positionMap.containsKey(task.getGameId())) {
                position = positionMap.get(task.getGameId());
            }
            if (position != -1) {
                // The index from positionMap is shifted up by one before it reaches the adapter,
                // since the list shows the head view from initViews before the games.
                adapter.updateItemProgress(event, recyclerView.getRecyclerView(), position + 1);
                refreshGameStatus(getHostActivity());
            }
        }
    }

    @Subscribe
    public void onStateEvent(TypeCodes typeCodes) {
        // Value 1 only redraws the download count; values 2, 3 and 4 reload the task states and
        // redraw the whole list; any other value is ignored.
        if (typeCodes.getTypeValue() == 1) {
            showItemCount(downloadCountView);
        } else if (typeCodes.getTypeValue() == 2) {
            refreshGameStatus(getHostActivity());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (typeCodes.getTypeValue() == 3 || typeCodes.getTypeValue() == 4) {
            refreshGameStatus(getHostActivity());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /*
     * 设置Home页面各个按钮点击事件
     * */
    class HomeClickListener implements View.OnClickListener {

        /**
         * Context given by initViews; only the search and download cases use it, the others call
         * getHostActivity.
         */
        private Context context;

        public HomeClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the id of the clicked view; each case that opens a screen stores its
            // Intent in the fragment's intent field first.
            switch (v.getId()) {
                case R.id.new_game_relative:
                    intent = new Intent(getHostActivity(), NewGameActivity.class);
                    // Passes the string extra hometointent set to true along to NewGameActivity.
                    intent.putExtra("hometointent", "true");
                    startActivity(intent);
                    break;
                case R.id.game_charts:
                    // Opens no screen here; a loading dialog is shown and
                    // RankingLoader.loadRanking is called.
                    DialogHelper.showLoading(getHostActivity(), "加载中,请稍候...", true);
                    RankingLoader.loadRanking(getHostActivity());
                    break;
                case R.id.game_type:
                    intent = new Intent(getHostActivity(), GameTypeActivity.class);
                    startActivity(intent);
                    break;
                case R.id.game_feature:
                    intent = new Intent(getHostActivity(), FeatureActivity.class);
                    startActivity(intent);
                    break;
                case R.id.game_information:
                    intent = new Intent(getHostActivity(), GameInfoActivtity.class);
                    startActivity(intent);
                    break;
                case R.id.toolbar_title:
                    intent = new Intent(context, SearchActivity.class);
                    startActivity(intent);
                    break;
                case R.id.home_right_linear:
                    intent = new Intent(context, DownloadActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
