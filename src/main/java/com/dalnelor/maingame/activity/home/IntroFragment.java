/*
 * Shows a game's description and a horizontal row of screenshots, and opens a pager activity on a
 * tapped screenshot. setGame must be called before the view is created. onCreateView then fills in
 * the description and starts loadScreenshots, which fetches image records by game id, stores them
 * in images and calls showScreenshots to build one ImageView per record. The images list is shared
 * by the response handler, the row builder and the click handlers, so each tap passes the whole
 * list plus its own position.
 */
package com.dalnelor.maingame.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.ImageInfo;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏简介：游戏截图 + 游戏描述，点击截图进入大图浏览
 */
public class IntroFragment extends Fragment {

    private GameBean gameBean;
    private LinearLayout imagesLayout;
    private TextView descriptionView;
    /**
     * Refilled on each successful response and passed whole into the pager Intent as an extra.
     */
    private ArrayList<ImageInfo> images = new ArrayList<>();

    public void setGame(GameBean game) {
        this.gameBean = game;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_game_intro, container, false);
        imagesLayout = view.findViewById(R.id.intro_images);
        descriptionView = view.findViewById(R.id.intro_description);
        if (gameBean != null) {
            if (StringUtils.isNotEmpty(gameBean.getDescription())) {
                // The description is read as HTML, so its tags are rendered rather than shown as
                // text.
                descriptionView.setText(Html.fromHtml(gameBean.getDescription()));
            }
            loadScreenshots();
        }
        return view;
    }

    /**
     * 获取游戏截图
     */
    public void loadScreenshots() {
        Map<String, String> params = new HashMap<>();
        params.put("gameid", gameBean.getId());
        ApiClient.getInstance().post(getActivity(), ApiUrls.SCREENSHOTS_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String result = new String(responseBody);
                AppLog.logInfo("游戏截图", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a _Status of 1 changes the row. Any other status, a parse error or a
                    // network failure leaves the previous screenshots on screen.
                    if (object.getInt("_Status") == 1) {
                        Gson gson = new Gson();
                        // _RESULT is read as a string and parsed again, which works whether the
                        // server sends a JSON array or array text.
                        JSONArray array = new JSONArray(object.getString("_RESULT"));
                        images.clear();
                        for (int i = 0; i < array.length(); i++) {
                            images.add(gson.fromJson(array.getString(i), ImageInfo.class));
                        }
                        showScreenshots();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    public void showScreenshots() {
        // The response can arrive after the view or activity is gone, so the row is built only
        // while both exist.
        if (imagesLayout == null || getActivity() == null) {
            return;
        }
        imagesLayout.removeAllViews();
        // Each thumbnail is a third of the screen width with a 10 px right margin. For example, on
        // a 1080 px wide display each one is 360 px.
        int width = getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < images.size(); i++) {
            // Copied into a final local so each click listener keeps its own position.
            final int index = i;
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            params.rightMargin = 10;
            imagesLayout.addView(imageView, params);
            // Each image path is appended to ApiUrls.BASE_URL to form the address that ImageLoader
            // loads.
            ImageLoader.getInstance().displayImage(ApiUrls.BASE_URL + images.get(i).getImagepath(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GameDetialImagePagerActivity.class);
                    intent.putExtra(GameDetialImagePagerActivity.EXTRA_INDEX, index);
                    intent.putExtra(GameDetialImagePagerActivity.EXTRA_URLS, images);
                    startActivity(intent);
                }
            });
        }
    }
}
