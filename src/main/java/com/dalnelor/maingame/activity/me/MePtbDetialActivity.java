/*
 * Shows a paged list of platform-currency records with pull-to-refresh and load-more. Refresh
 * resets page to 1 and load-more increments it, and both call loadRecords. loadRecords needs a
 * stored ClientInfo, then posts the page and type "0" to PTB_INOUT_RECORD_URL through
 * CookieApiClient. It expects a reply with status, msg and data, where data holds a "list" array
 * of PayRecord. Status 1 sends the parsed rows to showRecords, which replaces or extends the
 * shared records list. Status -240 sends the user back to login through SdkManager. Page is not
 * changed on failure.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.mall.adapter.PointsDetailAdapter;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.PayRecord;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MePtbDetialActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {
    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private SwipeRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;

    private PointsDetailAdapter adapter;

    /**
     * Page requested next, counted from 1; the load listener sets it and showRecords reads it to
     * choose between replacing and appending.
     */
    private int page = 1;
    /**
     * Rows loaded so far across pages; this same list is passed to the adapter each time.
     */
    private List<PayRecord> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hb);
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void findById() {
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleName = findViewById(R.id.title_name);
        recyclerView = findViewById(R.id.swipeRecyclerView);
        emptyLayout = findViewById(R.id.nothing_relative);
        emptyText = findViewById(R.id.nothing);
        emptyButton = findViewById(R.id.nothing_button);

        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("");
        emptyText.setText("还没有平台币记录哦~");
        emptyButton.setText("");
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadRecords(MePtbDetialActivity.this);
            }

            @Override
            public void onLoadMore() {
                page++;
                loadRecords(MePtbDetialActivity.this);
            }
        });
    }

    @Override
    public void inItData() {
        // The adapter is attached here, before the first request, so showRecords always has one to
        // update.
        adapter = new PointsDetailAdapter(this);
        recyclerView.setAdapter(adapter);
        DialogHelper.showFullScreen(this);
        loadRecords(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nothing_button:
                finish();
                startActivity(new Intent(MePtbDetialActivity.this, RechargeActivity.class));
                break;
            case R.id.title_left_linear:
                finish();
                break;
        }
    }

    public void loadRecords(final Context context) {
        ClientInfo info = (ClientInfo) PreferencesManager.readsharedPreferencesBean(context, "usersdkbean");
        // Without a ClientInfo stored under "usersdkbean", no request is sent.
        if (info != null) {

            Map<String, String> params = new HashMap<>();
            params.put("page", page + "");
            // Every request sends type "0" alongside the page number, which goes as a string.
            params.put("type", "0");
            CookieApiClient.getInstance(context).post(context, ApiUrls.PTB_INOUT_RECORD_URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The full-screen dialog is dismissed as soon as any successful HTTP response
                    // arrives, before parsing.
                    DialogHelper.dismissFullScreen();
                    // The body is decoded with the platform default charset; an empty result skips
                    // all further handling.
                    String result = new String(responseBody);
                    AppLog.logInfo("", result);
                    if (StringUtils.isNotEmpty(result)) {
                        Gson gson = new Gson();
                        List<PayRecord> recordList = new ArrayList<>();
                        try {
                            JSONObject object = new JSONObject(result);
                            int status = object.getInt("status");
                            String msg = object.getString("msg");
                            if (status == 1) {
                                // The "data" field is read as text and parsed again. org.json's
                                // getString returns a nested object as its JSON text, so either a
                                // nested object or an encoded string works.
                                JSONObject data = new JSONObject(object.getString("data"));
                                JSONArray array = data.getJSONArray("list");
                                for (int i = 0; i < array.length(); i++) {
                                    PayRecord record = gson.fromJson(array.getString(i), PayRecord.class);
                                    recordList.add(record);
                                }
                                showRecords(recordList);
                                recyclerView.complete();
                            } else if (status == -240) {
                                SdkManager.getInstance(context).restartToLogin(context, "MePtbDetialActivity", false);
                                ToastUtil.getInstance().show(context, msg, null);
                                return;
                            }
                            // For any status other than 1 or -240, the indicator stops and the
                            // list stays unchanged.
                            recyclerView.complete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            recyclerView.complete();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On HTTP failure the user sees the generic error string, the indicator stops
                    // and shows a load failure, and the dialog closes; page keeps its incremented
                    // value.
                    Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
                    recyclerView.complete();
                    recyclerView.onLoadFailed();
                    DialogHelper.dismissFullScreen();
                }
            });
        }
    }

    /**
     * A null list is ignored; an empty list still reaches the threshold check below.
     */
    public void showRecords(List<PayRecord> recordList) {
        if (recordList != null) {
            // Fewer than 10 rows marks the last page. For example, 3 rows show "没有更多记录", while 10
            // rows keep load-more enabled with "MORE".
            if (recordList.size() < 10) {
                recyclerView.onNoMore("没有更多记录");
            } else {
                setRecyclerViewStats(recyclerView, "", "MORE");
            }
            // the first page replaces the list, later pages append to it
            if (page == 1) {
                // An empty first page shows the empty layout and returns before the adapter is
                // touched.
                if (recordList.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
                records.clear();
                records.addAll(recordList);
                // The incoming list is emptied after copying, so the items now live only in
                // records.
                recordList.clear();
            } else {
                records.addAll(recordList);
                recordList.clear();
            }
            adapter.setItems(records);
            adapter.notifyDataSetChanged();
        }
    }
}
