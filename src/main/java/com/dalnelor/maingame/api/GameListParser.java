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

    public static List<FeatureBean> parseGames(Context context, String response) throws JSONException {
        List<FeatureBean> mFeatureBeans = new ArrayList<>();
        AppLog.logInfo("gamelist", response);
        JSONObject json = new JSONObject(response);
        int _Status = json.getInt("_Status");
        json.getString("_Message");
        Gson gson = new Gson();
        if (_Status == 1) {
            String value = json.getString("_RESULT");
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                FeatureBean bean = gson.fromJson(array.getString(i), FeatureBean.class);
                mFeatureBeans.add(bean);
            }
        }
        return mFeatureBeans;
    }
}
