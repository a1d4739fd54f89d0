/*
 * Parses a game-list JSON response into FeatureBean objects with Gson, one per element of the
 * "_RESULT" array. Returns an empty list unless "_Status" is 1.
 */
package com.dalnelor.maingame.api;

import android.content.Context;

import com.google.gson.Gson;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListParser {

    /**
     * Throws JSONException when "_Status" or "_Message" is missing, or, on success, when "_RESULT"
     * is missing; the context is unused.
     */
    public static List<FeatureBean> parseGames(Context context, String response) throws JSONException {
        List<FeatureBean> featureBeans = new ArrayList<>();
        AppLog.logInfo("gamelist", response);
        JSONObject json = new JSONObject(response);
        int status = json.getInt("_Status");
        json.getString("_Message");
        Gson gson = new Gson();
        if (status == 1) {
            // "_RESULT" is read as a string and reparsed, so it can hold either a JSON array or
            // that array's string form.
            String value = json.getString("_RESULT");
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                FeatureBean bean = gson.fromJson(array.getString(i), FeatureBean.class);
                featureBeans.add(bean);
            }
        }
        return featureBeans;
    }
}
