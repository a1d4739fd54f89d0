/*
 * Shows a paged list of points records, with pull-to-refresh and load-more. onCreate binds the
 * views, attaches the adapter and loads the first page behind a full-screen dialog. The refresh
 * listener resets page to 1 and the load-more listener increments it, and both then call
 * loadRecords. loadRecords sends the page number through IntegralRequest, parses response.data
 * into JifenRecord objects with Gson and passes them to showRecords. showRecords replaces or
 * extends the shared records list and refreshes the adapter. On failure or an empty result, page
 * is reassigned from UpdateManager.decrementCount.
 */
package com.dalnelor.maingame.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter3.PointsDetailAdapter;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.JifenRecord;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.IntegralRequest;
import com.dalnelor.maingame.utilnet.PayCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MeJifenDetialActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private SwipeRecyclerView recyclerView;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private Button emptyButton;

    private PointsDetailAdapter jifenAdapter;

    /**
     * Page requested next, counted from 1, and shared by the load listener, the request callbacks
     * and showRecords.
     */
    private int page = 1;
    /**
     * All rows loaded so far, across pages; this same list is handed to the adapter on every
     * update.
     */
    private List<JifenRecord> records = new ArrayList<>();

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
        // The inner RecyclerView lays out no rows until it has a layout manager, so it is set
        // here, before inItView attaches the adapter.
        recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
        titleLeftLayout.setOnClickListener(this);
        emptyButton.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        titleName.setText("");
        emptyText.setText("还没有积分记录哦~");
        emptyButton.setText("");
        jifenAdapter = new PointsDetailAdapter(this);
        recyclerView.setAdapter(jifenAdapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                loadRecords();
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request, so after page 1 a load-more asks for
                // "2".
                page++;
                loadRecords();
            }
        });
    }

    @Override
    public void inItData() {
        // The dialog is dismissed in loadRecords' callback branches once a response arrives.
        DialogHelper.showFullScreen(this);
        loadRecords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty-state button closes this list and opens the points task screen instead.
            case R.id.nothing_button:
                finish();
                startActivity(new Intent(this, MeJifenTaskActivity.class));
                break;
            case R.id.title_left_linear:
                finish();
                break;

        }
    }

    public void loadRecords() {
        IntegralRequest.requestIntegralLog(this, page + "", new PayCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Only a non-null response with code 1 is parsed.
                if (response != null && response.code == 1) {
                    Gson gson = new Gson();
                    try {
                        AppLog.logInfo("", response.data);
                        List<JifenRecord> recordList = new ArrayList<>();
                        // response.data must be JSON array text; each element is taken back out as
                        // a string and parsed by Gson into one JifenRecord.
                        JSONArray array = new JSONArray(response.data);
                        for (int i = 0; i < array.length(); i++) {
                            JifenRecord record = gson.fromJson(array.getString(i), JifenRecord.class);
                            recordList.add(record);
                        }
                        showRecords(recordList);
                        // complete() runs after showRecords so the refresh or load-more indicator
                        // stops once the rows are in place.
                        recyclerView.complete();
                        DialogHelper.dismissFullScreen();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        recyclerView.complete();
                        DialogHelper.dismissFullScreen();
                        page = UpdateManager.decrementCount(page, "");
                        ToastUtil.getInstance().show(MeJifenDetialActivity.this, "", null);
                    }
                }
            }

            @Override
            public void onFailure(ApiResponse response) {
                if (response != null) {
                    recyclerView.complete();
                    DialogHelper.dismissFullScreen();
                    // Only a failure on the first page shows the empty layout; a failed load-more
                    // keeps the rows already shown.
                    if (page == 1) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    ToastUtil.getInstance().show(MeJifenDetialActivity.this, response.message, null);
                    page = UpdateManager.decrementCount(page, "");
                }
            }
        });
    }

    public void showRecords(List<JifenRecord> recordList) {
        if (recordList != null && recordList.size() > 0) {
            // Fewer than 10 rows marks the last page. For example, 7 rows show "没有更多记录", while 10
            // rows keep load-more enabled through setRecyclerViewStats with "MORE".
            if (recordList.size() < 10) {
                recyclerView.onNoMore("没有更多记录");
            } else {
                setRecyclerViewStats(recyclerView, "", "MORE");
            }
            // the first page replaces the list, later pages append to it
            if (page == 1) {
                if (recordList.size() < 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    return;
                }
                records.clear();
                records.addAll(recordList);
                // The caller's list is emptied after copying, so the items now live only in
                // records.
                recordList.clear();
            } else {
                records.addAll(recordList);
                recordList.clear();
            }
            jifenAdapter.setRecords(records);
            jifenAdapter.notifyDataSetChanged();
        } else {
            recyclerView.complete();
            DialogHelper.dismissFullScreen();
            if (page == 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            page = UpdateManager.decrementCount(page, "");

        }
    }
}
