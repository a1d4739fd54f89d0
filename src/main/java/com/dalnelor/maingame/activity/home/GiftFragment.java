/*
 * Shows the gift list for one game, set through setGame before the view is built, as a paged
 * pull-to-refresh list. The first load, refresh and load-more call loadGifts only when a game is
 * present. loadGifts posts the game id, page, a column list and useType 1 to GIFT_DATA_URL, then
 * gives GiftManager's parsed list to showGifts. The gifts list is shared with GiftGridAdapter from
 * its construction; page 0 replaces its contents and later pages extend it. Item events on the
 * default EventBus either redraw the list or adjust one gift's quantity.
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
import com.dalnelor.maingame.adapter2.GiftGridAdapter;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Item;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.StringUtils;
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
 * 游戏详情：该游戏的礼包列表
 */
public class GiftFragment extends SwipeListFragment {

    private GameBean gameInfo;
    private SwipeRecyclerView recyclerView;
    private LinearLayout progressLayout;
    private GiftGridAdapter adapter;
    private int pageIndex = 0;
    /**
     * The same list object is passed to the adapter's constructor and to setGifts, so clearing or
     * appending here changes the adapter's data directly.
     */
    private List<GiftBean> gifts = new ArrayList<>();

    public void setGame(GameBean game) {
        this.gameInfo = game;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_swiperecyclerview;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initView(View view) {
        EventBus.getDefault().register(this);
        progressLayout = view.findViewById(R.id.progess);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));
    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        adapter = new GiftGridAdapter(getHostActivity(), gifts);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                if (gameInfo != null) {
                    pageIndex = 0;
                    loadGifts(getHostActivity());
                }
            }

            @Override
            public void onLoadMore() {
                if (gameInfo != null) {
                    pageIndex = pageIndex + 1;
                    loadGifts(getHostActivity());
                }
            }
        });

        // The progress view appears only when a request is actually sent, so a fragment without a
        // game shows the bare empty list.
        if (gameInfo != null) {
            showView(progressLayout);
            pageIndex = 0;
            loadGifts(getHostActivity());
        }
    }

    /**
     * Requires gameInfo to be non-null because its id is read straight away; every caller in this
     * class checks that first.
     */
    public void loadGifts(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("gameid", gameInfo.getId());
        params.put("pageindex", pageIndex + "");
        params.put("pagesize", "10");
        params.put("columns", "ID,SiteID,GameID,Name,Type,GiftURL,Content,AddTime,ModifyTime,Quantity,Total,endtime,begintime,logofile,thumnaillogofile,scope,UseMethod,giftscore,giftprice,usetype,GiftImgFile");
        // useType is 1 here, whereas GameMallFragment's gift tab sends 2 to the same URL.
        params.put("useType", "1");
        ApiClient.getInstance().post(context, ApiUrls.GIFT_DATA_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                try {
                    List<GiftBean> list = GiftManager.parseGiftList(context, result);
                    showGifts(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
                hideView(progressLayout);
                recyclerView.complete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                hideView(progressLayout);
                recyclerView.complete();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    public void showGifts(List<GiftBean> list) {
        if (list != null && list.size() > 0) {
            // A page of fewer than 10 gifts is treated as the last: 6 gifts turns load-more off,
            // while 10 leaves it on.
            if (list.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }
            if (pageIndex > 0) {
                gifts.addAll(list);
            } else {
                gifts.clear();
                gifts.addAll(list);
            }
            adapter.setGifts(gifts);
            adapter.notifyDataSetChanged();
        } else {
            // An empty first page shows the Empty state with its message, while an empty later
            // page just ends load-more. Both cases then pass pageIndex through
            // UpdateManager.decrementCount.
            if (pageIndex > 0) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "没有相关礼包", "Empty");
            }
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
        }
    }

    /**
     * 领取礼包后刷新剩余数量
     */
    @Subscribe
    public void onGiftUpdate(Item message) {
        // A non-empty title is treated as a command, and only refresh is acted on by redrawing the
        // list. With no title, count is read as a row index into gifts.
        if (StringUtils.isNotEmpty(message.getTitle())) {
            if (message.getTitle().equals("refresh") && adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else {
            int count = message.getCount();
            // The index is bounds-checked against the current list, so an out-of-range index, such
            // as one from before a refresh, is ignored rather than throwing.
            if (adapter != null && count >= 0 && count < gifts.size()) {
                GiftBean gift = gifts.get(count);
                if (StringUtils.isNotEmpty(gift.getQuantity())) {
                    // The quantity is stored as text, so it is parsed, raised by one and written
                    // back. An empty quantity is left unchanged, and non-numeric text would throw
                    // NumberFormatException here.
                    int quantity = Integer.parseInt(gift.getQuantity()) + 1;
                    gift.setQuantity("" + quantity);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }
}
