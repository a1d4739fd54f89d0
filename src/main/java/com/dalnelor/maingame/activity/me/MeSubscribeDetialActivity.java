/*
 * Shows the notifications of one subscribed game, split into event, article and gift tabs, and
 * lets the user unsubscribe from that game. onCreate wires views and listeners and reads the game
 * id and name from the launching intent. It then shows a loading dialog, asks the server to mark
 * this game's notifications read and loads the first page. Tab clicks go through
 * switchSubscribeType, which resets tidingsList and pageIndex before loadSubscribeData posts a
 * page request, and each pull-down loads the next page above the rows shown. Tapping a row opens a
 * detail screen chosen by the notification type, and EventBus gift events update quantities in
 * place.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.api.AppListParser;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Item;
import com.dalnelor.maingame.bean.Level;
import com.dalnelor.maingame.bean.Notification;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.adapter3.SubscribeAdapter2;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订阅详情
 */
public class MeSubscribeDetialActivity extends BaseActivity implements
        View.OnClickListener, ViewInitializer {
    /**
     * Draws tidingsList; it is created in inItView, and the load callback creates another only if
     * it is still null.
     */
    private SubscribeAdapter2 adapter;
    private TextView titleView;
    private ImageView unsubscribeImage;

    private RelativeLayout actLayout;
    private RelativeLayout infoLayout;
    private RelativeLayout giftLayout;

    private RelativeLayout leftLayout;
    private FullScreenDialog loadingDialog;

    /**
     * Sent as relaid when loading or marking notifications and as gameid when unsubscribing; it
     * stays empty when the intent carries no non-empty gameID extra.
     */
    private String gameId = "";
    /**
     * Page requested from the server. It is reset to 0 on each tab switch and raised by one on
     * each pull-down, and it also decides whether a loaded page is prepended or appended.
     */
    private int pageIndex = 0;
    /**
     * Passed as the TAG extra when a game row opens GameDetialActivity.
     */
    private String tag = "MeSubscribeDetialActivity";
    /**
     * Notifications of the current tab in display order; row positions minus the list header, and
     * gift event indexes, both index into it.
     */
    private List<Notification> tidingsList = new ArrayList<Notification>();
    /**
     * Type sent with each page request. Only switchSubscribeType sets it, so the first load from
     * inItData goes out before any tab has set it.
     */
    private String subscribeType;
    private PullToRefreshListView refreshListView;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_detial);
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in findById, so the destroyed activity stops receiving gift
        // events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void findById() {
        // 初始化EventBus
        EventBus.getDefault().register(this);

        loadingDialog = new FullScreenDialog(this, R.layout.dialog_full,
                R.style.progressBar_dialog);

        titleView = findViewById(R.id.title_name);
        unsubscribeImage = findViewById(R.id.title_right_serch_imgview);
        // The right title icon serves as the unsubscribe button and is made visible here; inItView
        // gives it its image.
        unsubscribeImage.setVisibility(View.VISIBLE);
        leftLayout = findViewById(R.id.title_left_linear);

        actLayout = findViewById(R.id.subscribe_act_RE);
        infoLayout = findViewById(R.id.subscribe_info_RE);
        giftLayout = findViewById(R.id.subscribe_gift_RE);

        refreshListView = findViewById(R.id.pull_to_refresh_list);
        // Only pulling from the top is enabled, so only the pull-down callback below is used and
        // the pull-up one is left empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView = refreshListView.getRefreshableView();

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down asks for the next page; loadSubscribeData then inserts it above the
                // current rows, so later pages appear above earlier ones.
                pageIndex++;
                loadSubscribeData(MeSubscribeDetialActivity.this);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The pull-to-refresh list counts its header row, so position 1 is tidingsList
                // index 0; the same shifted index goes out as the gift screen's index extra.
                Notification notification = tidingsList.get(position - 1);
                if (notification != null) {
                    // Each type opens its own screen, and only when its matching bean was filled;
                    // a type with no branch here, or a missing bean, does nothing on tap.
                    if (notification.getType().equals("appgift")) {
                        if (notification.getGameGiftBean() != null) {
                            Intent intent = new Intent(MeSubscribeDetialActivity.this, GameGiftDetialActivity.class);
                            intent.putExtra("giftid",
                                    notification.getGameGiftBean().getId());
                            intent.putExtra("index", position - 1);
                            startActivity(intent);
                        }
                    } else if (notification.getType().equals("apparticle")) {
                        if (notification.getFeatureBean() != null) {
                            Intent intent = new Intent(MeSubscribeDetialActivity.this, GameInfoDetialActivity.class);
                            intent.putExtra("link",
                                    notification.getFeatureBean().getApplink());
                            startActivity(intent);
                        }
                    } else if (notification.getType().equals("app")) {
                        if (notification.getGameBean() != null) {
                            Intent intent = new Intent(MeSubscribeDetialActivity.this, GameDetialActivity.class);
                            intent.putExtra("TAG", tag);
                            intent.putExtra("gameID", notification.getGameBean().getId());
                            startActivity(intent);
                        }
                    } else if (notification.getType().equals("appevent")) {
                        if (notification.getGameEvent() != null) {
                            Intent intent = new Intent(MeSubscribeDetialActivity.this, MessageDetialActivity.class);
                            intent.putExtra("messagetitle", notification
                                    .getGameEvent().getName());
                            intent.putExtra("messageID", notification
                                    .getGameEvent().getId());
                            // The event's open time, formatted by DateUtil.formatSecondsAsDate, is
                            // passed as the message content for MessageDetialActivity to show.
                            intent.putExtra("messageContent", ""
                                    + DateUtil.formatSecondsAsDate(notification.getGameEvent()
                                    .getOpentime()));
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        leftLayout.setOnClickListener(this);
        actLayout.setOnClickListener(this);
        giftLayout.setOnClickListener(this);
        infoLayout.setOnClickListener(this);
        unsubscribeImage.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        // Missing or empty extras keep the defaults: gameId stays empty and the title keeps the
        // layout's text.
        if (StringUtils
                .isNotEmpty(getIntent().getStringExtra("gameID"))) {
            gameId = getIntent().getStringExtra(
                    "gameID");
        }
        if (StringUtils
                .isNotEmpty(getIntent().getStringExtra("gameName"))) {
            titleView.setText(getIntent().getStringExtra(
                    "gameName"));
        }

        BitmapDrawable drawable = ImageUtil.getBitmapDrawable(this,
                R.mipmap.un_subscribe);
        unsubscribeImage.setImageDrawable(drawable);

        // 初始化数据
        adapter = new SubscribeAdapter2(MeSubscribeDetialActivity.this);
        listView.setAdapter(adapter);
    }

    @Override
    public void inItData() {
        // The dialog is dismissed by the page load callbacks, not by markTidingsRead. Both
        // requests go out at once, so their replies can arrive in either order.
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        markTidingsRead();
        loadSubscribeData(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
            case R.id.title_right_serch_imgview:
                // The loading overlay stays up until unsubscribe's reply or failure dismisses it.
                DialogHelper.showLoading(MeSubscribeDetialActivity.this,
                        "正在请求中,请稍候...", true);
                unsubscribe(MeSubscribeDetialActivity.this);
                break;
            // 活动
            case R.id.subscribe_act_RE:
                switchSubscribeType("appevent");
                break;
            // 资讯
            case R.id.subscribe_info_RE:
                switchSubscribeType("apparticle");
                break;
            // 礼包
            case R.id.subscribe_gift_RE:
                switchSubscribeType("appgift");
                break;
            default:
                break;
        }
    }

    public void switchSubscribeType(String subscribeType) {
        // The chosen tab's layout is greyed and made unclickable while the other two are restored;
        // e.g. appgift disables giftLayout only. An unknown type leaves the tabs as they are but
        // still clears and reloads.
        if (subscribeType.equals("appgift")) {
            setLayoutEnabled(infoLayout, true);
            setLayoutEnabled(actLayout, true);
            setLayoutEnabled(giftLayout, false);
        } else if (subscribeType.equals("apparticle")) {
            setLayoutEnabled(infoLayout, false);
            setLayoutEnabled(actLayout, true);
            setLayoutEnabled(giftLayout, true);
        } else if (subscribeType.equals("appevent")) {
            setLayoutEnabled(infoLayout, true);
            setLayoutEnabled(actLayout, false);
            setLayoutEnabled(giftLayout, true);
        }

        // 清除数据
        if (tidingsList != null) {
            // Old rows are dropped and redrawn empty before the request, so the previous tab's
            // items are not shown while the new page loads.
            tidingsList.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Starting again at page 0 makes the success callback append the page instead of inserting
        // it at the top.
        pageIndex = 0;
        this.subscribeType = subscribeType;
        loadSubscribeData(this);
    }

    /**
     * 加载订阅数据
     *
     * @param context
     */
    public void loadSubscribeData(final Context context) {
        // Each request asks for ten rows of the current type for this game at pageIndex; e.g.
        // after two pull-downs on a tab, pageindex is sent as "2".
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("relaid", gameId);
        requestParams.put("type", subscribeType);
        requestParams.put("pageindex", "" + pageIndex);
        requestParams.put("pagesize", "10");

        ApiClient.getInstance().post(context, ApiUrls.MEMBER_TIDINGS_DATA_URL, requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        String responseString = new String(body);
                        AppLog.logInfo("", responseString);
                        List<Notification> notifications = AppListParser.parseNotifications(context,
                                responseString, loadingDialog);
                        // The parsed page passes through AppListParser.reverseNotifications before
                        // it is merged into tidingsList.
                        notifications = AppListParser.reverseNotifications(notifications);
                        if (listView != null) {
                            if (notifications != null && notifications.size() > 0) {
                                // Pages after the first are inserted at index 0, above the rows
                                // already shown; page 0 is appended to the list that
                                // switchSubscribeType emptied. An empty or null page only shows a
                                // no-more-data toast and leaves the list unchanged.
                                if (pageIndex > 0)
                                    tidingsList.addAll(0, notifications);
                                else
                                    tidingsList.addAll(notifications);
                            } else
                                Toast.makeText(context,
                                        "没有更多数据", Toast.LENGTH_SHORT).show();

                            // The adapter is normally created in inItView; this creates one only
                            // if it is still missing.
                            if (adapter == null) {
                                adapter = new SubscribeAdapter2(context);
                                listView.setAdapter(adapter);
                            }

                            // Queued before the adapter gets the new rows; the posted runnable
                            // runs after this callback returns.
                            keepScrollPosition(listView, notifications);
                            adapter.setItems(tidingsList);
                            adapter.notifyDataSetChanged();
                            refreshListView.onRefreshComplete();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                        Toast.makeText(context, R.string.errormsg,
                                Toast.LENGTH_SHORT).show();
                        // The pull-down raised pageIndex before this request; it is passed to
                        // UpdateManager.decrementCount and replaced by the result.
                        pageIndex = UpdateManager.decrementCount(pageIndex, "");
                        // The pull indicator and loading dialog are stopped on failure as on
                        // success, so neither stays on screen.
                        refreshListView.onRefreshComplete();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * ListView 刷新时保持列表位置不变动
     *
     * @param listView
     */
    public void keepScrollPosition(final ListView listView,
                                   final List<Notification> notifications) {
        // Posted so it runs after the caller has handed the new rows to the adapter. Selecting
        // position notifications.size() puts the row that was first before the insert back at the
        // top: after ten rows are prepended the old first row is position 10, and it is placed at
        // the current first child's top offset, or 0 when no child is laid out.
        listView.post(new Runnable() {
            public void run() {
                int index = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(0);
                int top = (view == null) ? 0 : view.getTop();
                listView.setSelectionFromTop(notifications.size(), top);
            }
        });
    }

    /**
     * 礼包购买成功更新数据
     *
     * @param giftBoughtEvent
     */
    @Subscribe
    public void onGiftBoughtEvent(Item giftBoughtEvent) {
        // The event's count is used as an index into tidingsList, the same kind of index the row
        // click sends as the gift screen's index extra.
        int index = giftBoughtEvent.getCount();
        if (adapter != null) {
            GiftBean giftBean = tidingsList.get(index)
                    .getGameGiftBean();
            // Only a gift with a non-empty quantity is changed: the string is parsed, raised by
            // one and stored back, e.g. "5" becomes "6".
            if (giftBean != null && StringUtils
                    .isNotEmpty(giftBean.getQuantity())) {
                giftBean.setQuantity(
                                "" + (Integer.parseInt(giftBean
                                        .getQuantity()) + 1));
                tidingsList.get(index).setGameGiftBean(
                        giftBean);
            }
            if (adapter != null) {
                adapter.setItems(tidingsList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置控件可用或不可用
     *
     * @param layout
     * @param isSelect
     */
    public void setLayoutEnabled(RelativeLayout layout, boolean isSelect) {
        // true restores the gray background and makes the tab clickable and focusable; false uses
        // grayv and blocks clicks, which marks the selected tab.
        if (isSelect)
            layout.setBackgroundColor(getResources().getColor(
                    R.color.gray));
        else
            layout.setBackgroundColor(getResources().getColor(
                    R.color.grayv));
        layout.setClickable(isSelect);
        layout.setFocusable(isSelect);
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(final Context context) {
        // Only the game id is sent; the reply is read for _Status and _Message.
        Map<String, String> map = new HashMap<String, String>();
        map.put("gameid", gameId);

        ApiClient.getInstance().post(context, ApiUrls.UNSUBSCRIBE_URL, map,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        AppLog.logInfo("", responseString);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            int status = jsonObject.getInt("_Status");
                            String message = jsonObject.getString("_Message");
                            // On success the screen closes, the game is removed from UserSession's
                            // subscriptions, and a TypeCodes event and a Level event carrying
                            // MySubscribeActivity.ACTION_DELETE are posted for other listeners.
                            if (status == 1) {
                                Toast.makeText(context, message,
                                        Toast.LENGTH_SHORT).show();
                                finish();
                                UserSession.removeSubscription(gameId);
                                EventBus.getDefault().post(new TypeCodes());
                                EventBus.getDefault().post(new Level(MySubscribeActivity.ACTION_DELETE));
                            } else if (status == -240) {
                                DialogHelper.dismissLoading();
                                SdkManager.getInstance(context).restartToLogin(context, "SUBSCRIBE", false);
                                Toast.makeText(context, message,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                DialogHelper.dismissLoading();
                                Toast.makeText(context, message,
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogHelper.dismissLoading();
                            Toast.makeText(context,
                                    R.string.jsonerrormsg, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        // Runs after every branch, including the success branch, which does not
                        // dismiss the overlay itself.
                        DialogHelper.dismissLoading();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                        DialogHelper.dismissLoading();
                        Toast.makeText(context, R.string.errormsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 该订阅以下的部分更新消息已读
     */
    public void markTidingsRead() {
        Map<String, String> map = new HashMap<String, String>();
        // All three tab types are marked read for this game in one request, whichever tab is
        // opened later.
        map.put("type", "appgift,appevent,apparticle");
        map.put("relaid", gameId);

        ApiClient.getInstance().post(this, ApiUrls.READ_TIDINGS_URL, map,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String responseString = new String(responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    responseString);
                            int status = jsonObject.getInt("_Status");
                            // Only status 1 posts a Level event carrying
                            // MySubscribeActivity.ACTION_MARK_READ; other statuses, bad JSON and
                            // network failures are not reported to the user.
                            if (status == 1) {
                                EventBus.getDefault().post(new Level(MySubscribeActivity.ACTION_MARK_READ));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {

                    }
                });
    }
}
