/*
 * Flattens the tag arrays nested in a category reply into one Category list. Each _RESULT entry's
 * tags array is filtered by id and deserialized with Gson, and the kept tags are appended in
 * order. No status field is checked. On a JSONException it shows an error toast, dismisses the
 * dialog if present and returns what was collected so far.
 */
package com.dalnelor.maingame.api;

import android.content.Context;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Category;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagListParser {
    public static List<Category> parseTags(Context context, String response, FullScreenDialog fullScreenDialog) {
        List<Category> categoryList = new ArrayList<Category>();
        AppLog.logInfo("分类", response);
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.getString("_RESULT");
            //[] json数组
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                String entryJson = jsonArray.getString(i);
                // The entry text is parsed again as an object; a missing tags field throws and
                // ends the whole parse.
                String tagsJson = new JSONObject(entryJson).getString("tags");
                JSONArray tagArray = new JSONArray(tagsJson);
                List<Category> categories = new ArrayList<Category>();
                for (int j = 0; j < tagArray.length(); j++) {
                    String tagJson = tagArray.getString(j);
                    JSONObject object = tagArray.getJSONObject(j);
                    // Keep only tags with a valid id, skipping tag 157
                    if (object.has("id") && StringUtils.hasText(object.getString("id")) && !object.getString("id").equals("157")) {
                        Category category = gson.fromJson(tagJson, Category.class);
                        categories.add(category);
                    }

                }

                // An entry's tags are added only after all of them parse, so a failure inside one
                // entry drops that entry's tags but keeps earlier entries.
                categoryList.addAll(categories);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            if (fullScreenDialog != null) {
                fullScreenDialog.dismiss();
            }
        }

        return categoryList;
    }


}
