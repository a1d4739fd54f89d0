/*
 * Lists the user's system messages in a swipe recycler view, ten per page. onCreate registers for
 * EventBus and wires the back button and the refresh and load-more callbacks. It then shows a
 * full-screen loader and requests page 0. Each reply is parsed by parseTidings into Notification
 * beans, whose props object decides which detail bean is filled, and showTidings merges the page
 * into tidingsList and sets the list's no-more state. A read event from another screen updates one
 * row in place.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.DuobaoBean;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.GameEvent;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.IntValue;
import com.dalnelor.maingame.bean.Notification;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.adapter3.MessageAdapter;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkManager;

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

public class MessageActivity extends BaseActivity implements View.OnClickListener,
        ViewInitializer {

    private TextView titleView;
    private MessageAdapter adapter;
    private RelativeLayout leftLayout;
    private SwipeRecyclerView recyclerView;

    /**
     * Page sent as pageindex. Refresh resets it to 0 and load more raises it, while failures, bad
     * JSON and empty pages pass it to UpdateManager.decrementCount.
     */
    private int pageIndex = 0;
    /**
     * Sent as the type of every request; nothing in this class changes it, so only system messages
     * are asked for.
     */
    private String type = "system";
    private List<Notification> tidingsList = new ArrayList<>();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in findById, so read events stop reaching the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        findById();
        inItView();
        inItData();
    }

    @Override
    public void findById() {
        // 初始化EventBus
        EventBus.getDefault().register(this);

        titleView = findViewById(R.id.title_name);
        leftLayout = findViewById(R.id.title_left_linear);
        recyclerView = findViewById(R.id.swipeRecyclerView);


        recyclerView.getRecyclerView()
                .setLayoutManager(new LinearLayoutManager(this));

        leftLayout.setOnClickListener(this);

        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 0 so showTidings replaces the whole list, while load
                // more asks for the next page, which is appended.
                pageIndex = 0;
                loadData(MessageActivity.this);
            }

            @Override
            public void onLoadMore() {
                pageIndex++;
                loadData(MessageActivity.this);
            }
        });

    }

    @Override
    public void inItView() {
        titleView.setText("");
    }

    @Override
    public void inItData() {
        // The full-screen loader is dismissed by loadData's callbacks on success, bad JSON and
        // network failure alike.
        DialogHelper.showFullScreen(this);
        loadData(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_linear:
                finish();
                break;
        }
    }

    public void loadData(final Context context) {
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", type);
        requestParams.put("pageindex", "" + pageIndex);
        requestParams.put("pagesize", "10");

        ApiClient.getInstance().post(context, ApiUrls.TIDINGS_DATA_URL, requestParams,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        String responseString = new String(body);
                        AppLog.logInfo("", responseString);
                        try {
                            // A JSON error anywhere in the reply skips showTidings, so no part of
                            // that page is shown, and the catch below handles pageIndex and the
                            // toast.
                            List<Notification> notifications = parseTidings(context,
                                    responseString);
                            showTidings(notifications);
                            recyclerView.complete();
                            DialogHelper.dismissFullScreen();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.complete();
                            DialogHelper.dismissFullScreen();
                            pageIndex = UpdateManager.decrementCount(
                                    pageIndex, "");
                            Toast.makeText(context, R.string.jsonerrormsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                        Toast.makeText(context, R.string.errormsg,
                                Toast.LENGTH_SHORT).show();
                        recyclerView.complete();
                        DialogHelper.dismissFullScreen();
                        pageIndex = UpdateManager.decrementCount(
                                pageIndex, "");
                    }
                });
    }

    public void showTidings(List<Notification> notifications) {
        // The adapter is created on the first reply, whether or not that reply has rows.
        if (adapter == null) {
            adapter = new MessageAdapter(this);
            recyclerView.setAdapter(adapter);
        }
        if (notifications != null && notifications.size() > 0) {
            // A page shorter than the page size of ten has nothing after it, e.g. 7 rows shows the
            // no-more footer; a full page of 10 calls setRecyclerViewStats with MORE instead.
            if (notifications.size() < 10)
                recyclerView.onNoMore("没有更多数据...");
            else
                setRecyclerViewStats(recyclerView, "", "MORE");

            // Later pages are appended; page 0 replaces everything, so a refresh drops the old
            // rows.
            if (pageIndex > 0)
                tidingsList.addAll(notifications);
            else {
                tidingsList.clear();
                tidingsList.addAll(notifications);
            }
            adapter.setMessages(tidingsList);
            adapter.notifyDataSetChanged();
        } else {
            // An empty or null page shows the no-more footer and empties the list only when it was
            // page 0; pageIndex is then passed to decrementCount.
            recyclerView.onNoMore("没有更多数据...");
            if (pageIndex == 0) {
                tidingsList.clear();
                adapter.notifyDataSetChanged();
            }
            pageIndex = UpdateManager.decrementCount(pageIndex, "");
        }
    }

    public List<Notification> parseTidings(final Context context, String responseString)
            throws JSONException {
        List<Notification> notifications = new ArrayList<>();
        Gson gson = new Gson();
        JSONObject object = new JSONObject(responseString);
        // Only status 1 yields rows. Status -240 sends the user to login and other statuses show
        // the server message, and both return an empty list, which showTidings handles as an empty
        // page.
        int status = object.getInt("_Status");
        String message = object.getString("_Message");
        if (status == 1) {
            String result = object.getString("_RESULT");
            JSONArray resultarray = new JSONArray(result);
            for (int i = 0; i < resultarray.length(); i++) {
                // Each element is read twice: Gson fills the Notification, then the raw object is
                // checked for a non-empty props string.
                Notification notification = gson.fromJson(
                        resultarray.getString(i), Notification.class);
                JSONObject jsonObject = resultarray.getJSONObject(i);
                if (jsonObject.has("props")) {
                    if (StringUtils.isNotEmpty(jsonObject
                            .getString("props"))) {
                        String props = jsonObject.getString("props");
                        JSONObject propObj = new JSONObject(props);
                        // tidingstype picks which bean Gson builds from the whole props string:
                        // gamearticle, gamegift, gameevent, game or appMsgTidings. Any other
                        // value, or no tidingstype at all, leaves only the base Notification.
                        if (propObj.has("tidingstype")) {
                            if (propObj.getString("tidingstype").equals(
                                    "gamearticle")) {
                                notification.setFeatureBean(gson.fromJson(props,
                                        FeatureBean.class));
                            } else if (propObj.getString("tidingstype")
                                    .equals("gamegift")) {
                                notification.setGameGiftBean(gson.fromJson(props,
                                        GiftBean.class));
                            } else if (propObj.getString("tidingstype")
                                    .equals("gameevent")) {
                                notification.setGameEvent(gson.fromJson(props,
                                        GameEvent.class));
                            } else if (propObj.getString("tidingstype")
                                    .equals("game")) {
                                notification.setGameBean(gson.fromJson(props,
                                        GameBean.class));
                            } else if (propObj.getString("tidingstype")
                                    .equals("appMsgTidings")) {
                                notification.setDuobaoBean(gson.fromJson(
                                        props, DuobaoBean.class));
                            }
                        }

                    }
                }
                notifications.add(notification);
            }
        } else if (status == -240) {
            SdkManager.getInstance(context).restartToLogin(context,
                    "MessageActivity", false);
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT)
                    .show();
        }
        return notifications;
    }

    @Subscribe
    public void onTidingReadEvent(IntValue intValue) {
        // The value is a tidingsList position and -1 is ignored; the row's readed value is updated
        // through setReaded and the list redrawn.
        int position = intValue.getValue();
        if (position != -1 && tidingsList != null && tidingsList.size() > 0) {
            tidingsList.get(position).setReaded("");
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

}
