/*
 * Turns a news-list reply into NewsItem objects. A _Status of 1 means the _RESULT string holds the
 * array, and any other status gives an empty list.
 */
package com.dalnelor.maingame.api;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnelor.maingame.bean.NewsItem;
import com.dalnelor.maingame.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsParser {
    public static List<NewsItem> parseNewsList(Context context, String json) throws JSONException {
        List<NewsItem> newsItems = new ArrayList();
        AppLog.logInfo("游戏详情资讯", json);
        Gson gson = new Gson();
        JSONObject jsonObject = new JSONObject(json);
        int status      = jsonObject.getInt("_Status");
        String message  = jsonObject.getString("_Message");
        if (status == 1) {
            JSONArray newsArray = new JSONArray(jsonObject.getString("_RESULT"));
            for (int j = 0; j < newsArray.length(); j++) {
                newsItems.add(gson.fromJson(newsArray.getString(j), NewsItem.class));
            }
        } else if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return newsItems;
    }
}
