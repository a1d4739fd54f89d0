/*
 * Shows a paged, pull-to-refresh list of gifts with a search header and a title button that opens
 * MyGiftyActivity for a logged-in user or the login flow otherwise. initView runs bindViews (view
 * lookup, listeners, EventBus registration), and initData runs setupViews (load callbacks) and
 * then setupAdapter (adapter plus first request). Each request posts pageIndex and a page size of
 * 10; showGifts replaces or extends the shared gifts list depending on pageIndex, and failure
 * paths pass pageIndex to UpdateManager.decrementCount. EventBus Item messages either redraw the
 * list or raise one gift's quantity in place.
 */
package com.dalnelor.maingame.activity.gamegift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.SwipeListFragment;
import com.dalnelor.maingame.activity.me.MyGiftyActivity;
import com.dalnelor.maingame.adapter.gift.GiftListAdapter;
import com.dalnelor.maingame.api.GiftManager;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Item;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.PreferencesManager;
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

public class GiftFragment extends SwipeListFragment {
    private LinearLayout progressView;
    private RelativeLayout rightLayout,leftLayout,searchLayout,searchRelative;
    private TextView rightText,titleName;
    private ImageView rightImage,searchImage;
    private LinearLayout searchView;
    /**
     * Passed as the "TAG" extra to SearchGiftActivity from both search entry points.
     */
    private String tag="GAMEFIGT";
    private SwipeRecyclerView recyclerView;
    private View headView;
    private GiftListAdapter adapter;
    /**
     * Zero-based page requested next; 0 means a load that replaces gifts, larger values append to
     * it.
     */
    private int pageIndex = 0;
    /**
     * Accumulated list handed to the adapter, changed in place by showGifts and onGiftUpdate.
     */
    private List<GiftBean> gifts = new ArrayList<>();
    @Override
    protected int getLayoutId() {
        return R.layout.activity_game_gift;
    }
    @Override
    protected void initView(View view) {
        bindViews(view);
    }
    @Override
    protected void initData(View view, Bundle savedInstanceState) {
        // setupViews and setupAdapter use views assigned in bindViews, so they rely on initView
        // having run first.
        setupViews();
        setupAdapter();

    }
    private static final String ARGS = "ARGS";
    /**
     * Builds the fragment with the given text stored in its arguments under ARGS.
     */
    public static GiftFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putString(ARGS, text);
        GiftFragment fragment = new GiftFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onDestroy() {
        // Unregistering here balances the register call in bindViews; clearing the search image
        // drops its drawable reference.
        super.onDestroy();
        searchImage.setImageDrawable(null);
        EventBus.getDefault().unregister(this);
    }
    public void bindViews(View view) {
        // Registered here, so onGiftUpdate can receive Item events from the time the views are
        // bound until onDestroy.
        EventBus.getDefault().register(this);
        progressView = view.findViewById(R.id.progess);
        searchView=view.findViewById(R.id.gift_seach_view);
        rightLayout = view.findViewById(R.id.title_right_Relative);
        rightText = view.findViewById(R.id.title_right_text);
        // Alpha 80 out of 255 makes the background of the title-right text mostly transparent.
        rightText.getBackground().setAlpha(80);
        titleName=view.findViewById(R.id.title_name);
        rightImage = view.findViewById(R.id.title_right_imgview);
        leftLayout=view.findViewById(R.id.title_left_linear);
        recyclerView = view.findViewById(R.id.swipeRecyclerView);
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getHostActivity()));

        // The header is inflated without a parent and handed to SwipeRecyclerView as its head
        // view, so its search widgets are looked up in headView rather than in view.
        headView= LayoutInflater.from(getHostActivity()).inflate(R.layout.layout_gift_headview, null,false);
        recyclerView.setHeadView(headView);

        searchImage=headView.findViewById(R.id.gift_seach_img);
        searchRelative=headView.findViewById(R.id.gift_seach_relative);
        searchLayout=headView.findViewById(R.id.gift_seach);
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null userBean read from preferences counts as logged in; otherwise the
                // login screen opens instead of the gift page.
                UserBean userBean=(UserBean) PreferencesManager.readsharedPreferencesBean(getHostActivity(),"userBean");
                if(userBean!=null)
                {
                    Intent intent = new Intent(getHostActivity(), MyGiftyActivity.class);
                    startActivity(intent);
                }
                else
                {
                    UserSession.toLogin(getHostActivity());
                }

            }
        });
        // The header search row and the floating searchView both open the same search screen with
        // the same TAG extra.
        searchRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getHostActivity(),SearchGiftActivity.class);
                intent.putExtra("TAG",tag);
                startActivity(intent);
            }
        });
        searchView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getHostActivity(),SearchGiftActivity.class);
                intent.putExtra("TAG",tag);
                startActivity(intent);
            }
        });
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
                int firstItem = ((LinearLayoutManager) layout).findFirstVisibleItemPosition();
                // Small movements are ignored: only scroll steps larger than 50 pixels in either
                // direction change the floating search bar.
                if (Math.abs(dy) > 50) {
                    if (dy > 0) { // down
                        if (searchView.getVisibility() == View.VISIBLE) {
                            searchView.setVisibility(View.GONE);
                        }
                    } else { // up
                        // Scrolling up while position 0 (the header with its own search row) is
                        // visible hides the floating bar; further down, e.g. dy = -80 with
                        // firstItem 3, it is shown again.
                        if (firstItem == 0) {
                            if (searchView.getVisibility() == View.VISIBLE) {
                                searchView.setVisibility(View.GONE);
                            }
                        } else {
                            if (searchView.getVisibility() == View.GONE) {
                                searchView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
    }

    public void setupViews() {
        leftLayout.setVisibility(View.INVISIBLE);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("");
        titleName.setText("");
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 so showGifts replaces the list; load-more advances
                // one page so its results are appended.
                pageIndex=0;
                requestGifts(getHostActivity());
            }
            @Override
            public void onLoadMore() {
                pageIndex=pageIndex+1;
                requestGifts(getHostActivity());
            }
        });
    }
    public void setupAdapter() {
        // The adapter is created once; later calls reuse it and only show the progress view and
        // request the current page again.
        if (adapter == null) {
            adapter = new GiftListAdapter(getHostActivity());
            recyclerView.setAdapter(adapter);
        }
        showView(progressView);
        requestGifts(getHostActivity());
    }
    public void requestGifts(final Context context)
    {
        Map <String,String> params=new HashMap<>();
        // Page index and size go as strings; the fixed size 10 is the same threshold showGifts
        // uses to detect the last page.
        params.put("pageindex",""+pageIndex);
        params.put("pagesize","10");
        // Comma-separated field names the server is asked to return for each gift.
        String columns="ID,SiteID,GameID,Name,Type,GiftURL,Content,AddTime,ModifyTime,Quantity,Total,endtime,begintime,logofile,thumnaillogofile,scope,UseMethod,giftscore,giftprice,usetype,GiftImgFile";
        params.put("columns",columns);
        params.put("useType","1");
        ApiClient.getInstance().post(context, ApiUrls.GIFT_DATA_URL, params, new com.loopj.android.http.AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Decodes the bytes with the platform default charset; the parsed page is a local
                // list that showGifts merges into the gifts field.
                String contents=new String(response);
                AppLog.logInfo("giftlist",contents);
                try{
                    List<GiftBean> gifts= GiftManager.parseGiftList(context,contents);
                    showGifts(context,gifts);
                    hideView(progressView);
                    recyclerView.complete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse error takes the same path as a network failure: pageIndex is
                    // replaced by the result of UpdateManager.decrementCount, the loading UI is
                    // closed and a toast is shown.
                    pageIndex = UpdateManager.decrementCount(pageIndex, "");
                    hideView(progressView);
                    recyclerView.complete();
                    ToastUtil.getInstance().show(context,context.getResources().getString(R.string.jsonerrormsg),null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // Every exit path, success or failure, hides the progress view and calls complete
                // on the list.
                pageIndex = UpdateManager.decrementCount(pageIndex, "");
                hideView(progressView);
                recyclerView.complete();
                ToastUtil.getInstance().show(context,context.getResources().getString(R.string.errormsg),null);
            }
        });
    }
    public void showGifts(Context context,List<GiftBean> dataArray)
    {
        // Covers a call made before setupAdapter has created the adapter.
        if (adapter == null) {
            adapter = new GiftListAdapter(context);
            recyclerView.setAdapter(adapter);
        }
        if (dataArray != null && dataArray.size() > 0) {
            // A short page marks the end: 7 items with page size 10 calls onNoMore, while exactly
            // 10 leaves loading enabled through setLoadState.
            if (dataArray.size() < 10) {
                recyclerView.onNoMore("没有更多数据...");
            } else {
                setLoadState(recyclerView, "", "MORE");
            }
            // Page 0 replaces the list (refresh or first load); later pages append in order, so
            // the adapter always gets the whole accumulated list.
            if (pageIndex > 0) {
                gifts.addAll(dataArray);
            } else {
                gifts.clear();
                gifts.addAll(dataArray);
            }
            adapter.setGifts(gifts);
            adapter.notifyDataSetChanged();
        } else {
            // An empty or null page is handled like a failure for pageIndex, passed through
            // decrementCount, and the list shows its no-more state.
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
            recyclerView.onNoMore("没有更多数据...");
        }
    }
    @Subscribe
    public void onGiftUpdate(Item message) {
        // A message titled "refresh" only redraws the current list; any other non-empty title is
        // ignored.
        if (StringUtils.isNotEmpty(message.getTitle())) {
            if (message.getTitle().equals("refresh")) {
                adapter.notifyDataSetChanged();
            }
        }else{
            // Without a title, the message id picks a gift; the loop runs to the end, so with
            // duplicate ids the last match wins, and -1 means no match and no change.
            int giftIndex=-1;
            for (int i = 0; i < gifts.size(); i++) {
                if (gifts.get(i).getId().equals(message.getId())) {
                    giftIndex = i;
                }
            }
            if (adapter != null && gifts != null && giftIndex >= 0) {
                GiftBean giftBean=gifts.get(giftIndex);
                // Quantity is kept as a string, so "4" becomes "5"; an empty quantity skips the
                // increment but the list is still redrawn.
                if(giftBean!=null&&StringUtils.isNotEmpty(giftBean.getQuantity()))
                {
                    int quantity=Integer.parseInt(giftBean.getQuantity());
                    quantity+=1;
                    gifts.get(giftIndex).setQuantity(""+quantity);
                }
                adapter.setGifts(gifts);
                adapter.notifyDataSetChanged();
            }
        }

    }
}
