/*
 * Shows the signed-in user's gift packs in a paged swipe list backed by the shared gifts field.
 * initView binds the views, registers with EventBus and installs refresh and load-more listeners
 * that set pageIndex and call loadGifts only when a saved "usersdkbean" preference exists.
 * initData builds the adapter and starts the first load. loadGifts posts the page request and
 * parses the _RESULT array into GiftBean objects for showGifts, which merges them into gifts and
 * refreshes the adapter. EventBus filter events switch the adapter in and out of edit mode from
 * initView until onDestroy.
 */
package com.dalnelor.maingame.activity.me;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.adapter3.GiftAdapter;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.GiftFilterEvent;
import com.dalnelor.maingame.bean.Record;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.PreferencesManager;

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

public class MyGiftFragment extends SwipeListFragment{

    private LinearLayout progressLayout;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;
    private SwipeRecyclerView recyclerView;
    private GiftAdapter giftAdapter;
    /**
     * Zero-based page sent with the next request: refresh sets it to 0, load-more increments it
     * first, and failed or empty pages replace it with the result of UpdateManager.decrementCount.
     */
    private int pageIndex = 0;
    /**
     * List owned by this fragment and handed to the adapter by reference; page 0 replaces its
     * contents and later pages append to it.
     */
    private List<GiftBean> gifts = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift;
    }

    @Override
    protected void initView(View view) {
        // Paired with the unregister in onDestroy, not onDestroyView, so events still arrive while
        // the fragment outlives its view.
        EventBus.getDefault().register(this);
        progressLayout = view.findViewById(R.id.progess);
        emptyLayout = view.findViewById(R.id.nothing_relative);
        emptyText = view.findViewById(R.id.nothing);
        emptyButton = view.findViewById(R.id.nothing_button);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 0;
                // With no saved user bean no request is sent, so complete() must be called here or
                // the swipe indicator keeps spinning.
                if(PreferencesManager.readsharedPreferencesBean(getHostActivity(), "usersdkbean")!=null){
                    loadGifts();
                }else{
                    recyclerView.complete();
                    Toast.makeText(getHostActivity(), "重新登录", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                if(PreferencesManager.readsharedPreferencesBean(getHostActivity(), "usersdkbean")!=null){
                    loadGifts();
                }else{
                    recyclerView.complete();
                    Toast.makeText(getHostActivity(), "重新登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a Record titled "intent" with size 1 to whichever subscriber handles it,
                // then closes the host activity.
                Record record = new Record();
                record.setTitle("intent");
                record.setSize(1);
                //发出事件
                EventBus.getDefault().post(record);
                getActivity().finish();
            }
        });

    }

    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        giftAdapter = new GiftAdapter(getHostActivity());
        recyclerView.setAdapter(giftAdapter);
        emptyText.setText("还没有可用礼包~");
        emptyButton.setText("去领取");
        // The progress view shown here is hidden again in every branch of the loadGifts callbacks.
        showView(progressLayout);
        loadGifts();
    }




    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 获取游戏礼品列表:
     */


    public void loadGifts(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("pageindex", ""+pageIndex);
        // The page size of 10 must match the size check in showGifts that decides whether more
        // pages exist.
        params.put("pagesize", "10");
        params.put("usetype", "1");

        ApiClient.getInstance().post(getHostActivity(), ApiUrls.RECEIVED_GIFT_DATA_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String result = new String(responseBody);
                AppLog.logInfo("我的礼包", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    // Status 1 carries the gift array; any other status except -240 resets the
                    // page counter, shows the empty view and toasts _Message, while -240 only
                    // stops the indicators.
                    int status = obj.getInt("_Status");
                    String msg = obj.getString("_Message");
                    GiftBean gift;
                    if(status==1){
                        String data = obj.getString("_RESULT");
                        JSONArray array = new JSONArray(data);
                        // This local list shadows the field; showGifts copies its items into the
                        // field and then clears it.
                        List<GiftBean> gifts = new ArrayList<>();
                        for(int i=0;i<array.length();i++){
                            gift = gson.fromJson(array.getString(i), GiftBean.class);
                            gifts.add(gift);
                        }
                        showGifts(gifts);
                    }else if(status!=-240){
                        pageIndex = UpdateManager.decrementCount(pageIndex, "119");
                        emptyLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getHostActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                    hideView(progressLayout);
                    recyclerView.complete();
                } catch (JSONException e) {
                    hideView(progressLayout);
                    recyclerView.complete();
                    pageIndex = UpdateManager.decrementCount(pageIndex, "119");
                    Toast.makeText(getHostActivity(), R.string.jsonerrormsg, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideView(progressLayout);
                recyclerView.complete();
                pageIndex = UpdateManager.decrementCount(pageIndex, "119");
                Toast.makeText(getHostActivity(), R.string.errormsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Example: page 2 returning 4 items appends them to gifts and marks the list exhausted because
     * 4 is below the page size of 10; exactly 10 items re-enable loading more.
     */
    public void showGifts(List<GiftBean> giftBeans){
        if(giftBeans!=null&&giftBeans.size()>0){
            if(giftBeans.size()< 10){
                recyclerView.onNoMore("没有更多数据");
            }else{
                setLoadState(recyclerView, "加载中...", "MORE");
            }
            if(pageIndex>0){
                gifts.addAll(giftBeans);
                // Empties the caller's list after copying, so callers must not reuse it.
                giftBeans.clear();
            }else{
                gifts.clear();
                gifts.addAll(giftBeans);
                giftBeans.clear();
            }
            if(giftAdapter!=null){
                giftAdapter.setGifts(gifts);
                giftAdapter.notifyDataSetChanged();
            }
        }else{
            // An empty later page only changes the footer, while an empty first page shows the
            // empty view; either way pageIndex is then replaced by decrementCount.
            if(pageIndex>0){
                recyclerView.onNoMore("没有更多数据");
            }else{
                emptyLayout.setVisibility(View.VISIBLE);
            }
            pageIndex = UpdateManager.decrementCount(pageIndex, "119");
        }
    }




    @Subscribe
    public void onGiftStateEvent(GiftFilterEvent event){
        if(event!=null){
            if(event.getType()==1){
                if(giftAdapter!=null){
                    giftAdapter.setEditMode(true);
                    giftAdapter.notifyDataSetChanged();
                }
            }else{
                if(giftAdapter!=null){
                    giftAdapter.setEditMode(false);
                    giftAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
