/*
 * Parses a JSON comment-list response into CommentBean objects. It returns an empty list unless
 * "_Status" is 1. Gson maps each element of the "data" array, and the user fields of that
 * element's nested "member" object are then copied onto the bean explicitly.
 */
package com.dalnelor.maingame.api;

import android.content.Context;

import com.google.gson.Gson;
import com.dalnelor.maingame.bean.CommentBean;
import com.dalnelor.maingame.util.AppLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentLoader {

    /**
     * Throws JSONException if "_Status", "_Message" or "data" is missing, or if any element lacks
     * "member" or one of its six string fields. One bad element aborts the whole parse, so no
     * partial list is returned. The context is not used.
     */
    public static List<CommentBean> parseComments(Context context, String response) throws JSONException {
        List<CommentBean> beansList = new ArrayList<>();
        AppLog.logInfo("游戏详情评论", response);
        Gson gson = new Gson();
        JSONObject json = new JSONObject(response);
        int status = json.getInt("_Status");
        // The value is discarded; reading it still makes a missing "_Message" key throw.
        json.getString("_Message");
        if (status == 1) {
            String data = json.getString("data");
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                CommentBean bean = gson.fromJson(array.getString(i), CommentBean.class);
                // Each element is read twice: once as a string for Gson, and once as a JSONObject
                // to reach the nested member.
                JSONObject member = array.getJSONObject(i).getJSONObject("member");
                bean.setUsername(member.getString("username"));
                bean.set_username(member.getString("_username"));
                bean.setLogofile(member.getString("logofile"));
                bean.setRealname(member.getString("realname"));
                bean.setNickname(member.getString("nickname"));
                bean.setLevelid(member.getString("levelid"));
                beansList.add(bean);
            }
        }
        return beansList;
    }
}
