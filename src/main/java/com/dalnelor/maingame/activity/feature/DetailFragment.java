/*
 * Shows a short list of recommended games under a topic detail page. onCreateView builds a
 * RecyclerView with a GameListAdapter in feature-page mode and at once calls loadGames. loadGames
 * posts a fixed search request and, on success, gives the adapter the parsed games together with a
 * map built from the current download tasks.
 */
package com.dalnelor.maingame.activity.feature;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.adapter2.GameListAdapter;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 专题详情页底部的推荐游戏列表
 */
public class DetailFragment extends Fragment {

    GameListAdapter adapter;
    private RecyclerView recyclerView;
    private final String adapterType = "a_type_feature_page";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feature_detail, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is off, so the list does not take scroll gestures for itself and moves
        // with its enclosing scrolling layout.
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new GameListAdapter(getActivity());
        // Set before the adapter is attached, so its first bind already uses this page type.
        adapter.setPageType(adapterType);
        recyclerView.setAdapter(adapter);
        // The request starts as soon as the view exists; the response may arrive after the
        // fragment has gone, which onSuccess checks.
        loadGames(getActivity());
        return view;
    }

    public void loadGames(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("platform", "apk");
        params.put("type", "0");
        params.put("siteid", ApiUrls.APP_ID);
        params.put("ordertype", "2");
        // Always the first page of 10; this fragment never asks for further pages.
        params.put("pageindex", "0");
        params.put("pagesize", "10");
        params.put("columns", "ID,Name,type,filesize,version,filepath,addtime,instruction,link,downloadnum,score,downloadlink,logofile,attributename,description,categoryidname,catalogid,publishdate,modifytime,content,title,providername,sharepath,thumnaillogofile,developer,operationtypename,versiontime,gameagio,gamegold,gametime,gamegift");
        ApiClient.getInstance().post(context, ApiUrls.SEARCH_DATA_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    List<GameBean> games = DownloadHelper.parseGameList(new String(responseBody));
                    // isAdded keeps the adapter untouched once the fragment has left its activity;
                    // a null parse result leaves the list as it was.
                    if (games != null && isAdded()) {
                        // Tasks are read on each success, so the map reflects the downloads that
                        // exist when the response arrives.
                        List<DownloadTask> tasks = DownloadHelper.getInstance().getAllTasks(context);
                        adapter.setDownloadTasks(DownloadHelper.getInstance().buildTaskMap(tasks));
                        adapter.setGames(games);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, and the list stays empty.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }
}
