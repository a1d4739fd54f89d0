/*
 * Lists news articles in a swipe-refresh recycler view, loading ten at a time from the content
 * API. pageIndex is the shared paging state: pull to refresh sets it to 0, load-more adds 1, and
 * loadData sends it with the request. On success, showData replaces the list for page 0 or appends
 * later pages, and sets the footer state. On a failed request, a JSON error or an empty page,
 * pageIndex is passed through UpdateManager.decrementCount, and the refresh and progress
 * indicators are stopped.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.adapter2.InformationAdapter;
import com.dalnelor.maingame.api.NewsParser;
import com.dalnelor.maingame.api.UpdateManager;
import com.dalnelor.maingame.bean.NewsItem;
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
import org.json.JSONException;

/**
 * 游戏资讯列表
 *
 */
public class GameInfoActivtity extends BaseActivity implements View.OnClickListener, ViewInitializer {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_info);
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
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void findById() {
		progressLayout = this.findViewById(R.id.progess);
		titleLeftLayout = this.findViewById(R.id.title_left_linear);
		titleName = this.findViewById(R.id.title_name);
		recyclerView = this.findViewById(R.id.swipeRecyclerView);
		// The inner RecyclerView needs a layout manager before the adapter is set in inItData.
		recyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(this));
		titleLeftLayout.setOnClickListener(this);
		// 回调加载
		recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
			@Override
			public void onRefresh() {
				pageIndex = 0;
				loadData(GameInfoActivtity.this);
			}

			@Override
			public void onLoadMore() {
				pageIndex += 1;
				loadData(GameInfoActivtity.this);
			}
		});
	}

	@Override
	public void inItView() { 
		titleName.setText("");
	}

	@Override
	public void inItData() {
		// 设置适配器
		if (adapter == null) {
			adapter = new InformationAdapter(this, items);
			recyclerView.setAdapter(adapter);
		}
		showProgess(progressLayout);
		loadData(this);
	}
	private int pageIndex = 0;

	private LinearLayout progressLayout;
	// 适配器
	private InformationAdapter adapter;
	private RelativeLayout titleLeftLayout;
	// 资讯数据
	private List<NewsItem> items = new ArrayList<NewsItem>();
	// 标题
	private TextView titleName;

	private SwipeRecyclerView recyclerView;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_linear:
				finish();
				break;
		}
	}

	/**
	 * 加载网络资讯列表
	 */
	public void loadData(final Context context) {
		Map<String, String> params = new HashMap<String, String>();
		// All values are sent as strings; pagesize 10 must match the threshold used in showData.
		params.put("siteid", "124");
		params.put("level", "CurrentAndChild");
		params.put("articletype", "2");
		// HashMap keeps one value per key, so the request carries level as "root".
		params.put("level", "root");
		params.put("pageindex", "" + pageIndex);
		params.put("ordertype", "Recent");
		params.put("pagesize", "10");
		params.put("publishtargetid", "App");
		params.put("columns", "id,catalogid,title,summary,publishdate,downlinedate,addtime,logofile,gamelogo,link");
		ApiClient.getInstance().post(this, ApiUrls.CONTENT_DATA_URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				String result = new String(binaryData);
				AppLog.logInfo("", result);
				try {
					// parseNewsList can throw JSONException on malformed text; that path also
					// hides the progress view and shows the JSON error toast.
					List<NewsItem> newsList = NewsParser.parseNewsList(GameInfoActivtity.this, result);
					showData(newsList);
					recyclerView.complete();
					gonnProgess(progressLayout);
				} catch (JSONException e) {
					e.printStackTrace();
					recyclerView.complete();
					gonnProgess(progressLayout);
					pageIndex = UpdateManager.decrementCount(pageIndex, "");
					ToastUtil.getInstance().show(GameInfoActivtity.this, getResources().getString(R.string.jsonerrormsg), null);
				}
				recyclerView.complete();
				gonnProgess(progressLayout);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				recyclerView.complete();
				gonnProgess(progressLayout);
				pageIndex = UpdateManager.decrementCount(pageIndex, "");
				ToastUtil.getInstance().show(GameInfoActivtity.this, getResources().getString(R.string.errormsg), null);
			}
		});
	}
	/**
	 * 加载数据显示
	 */
	public void showData(List<NewsItem> newsList) {
		// 设置适配器
		if (adapter == null) {
			adapter = new InformationAdapter(this, items);
			recyclerView.setAdapter(adapter);
		}
		if (null != newsList && newsList.size() > 0) {
			// A page shorter than the 10 requested ends paging; for example, 7 results show the
			// no-more footer, while exactly 10 keeps load-more on.
			if (newsList.size() < 10) {
				recyclerView.onNoMore("没有更多数据...");
			} else {
				setRecyclerViewStats(recyclerView, "", "MORE");
			}
			// Page 0, which comes from a refresh, replaces the list; later pages append, so two
			// pages of 10 give 20 items.
			if (pageIndex > 0) {
				items.addAll(newsList);
				newsList.clear();
			} else {
				items.clear();
				items.addAll(newsList);
				newsList.clear();
			}
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		} else {
			// A null or empty page counts as the end of the data.
			pageIndex = UpdateManager.decrementCount(pageIndex, "");
			recyclerView.onNoMore("没有更多数据...");
		}
	}
}
