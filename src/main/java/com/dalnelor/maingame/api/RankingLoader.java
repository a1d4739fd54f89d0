/*
 * Fetches the child entries of the ranking catalog from the catalog-list endpoint and, on success,
 * opens GameChartsActivity with them. ApiClient runs the request asynchronously. Its callback
 * parses the "_RESULT" array into CatalogItem objects, starts the activity with the list as the
 * "columnsBeans" extra, and calls DialogHelper.dismissLoading. Every path calls dismissLoading,
 * including server errors, unparsable JSON and network failure. Errors are reported by toast, with
 * the server's "_Message" used when "_Status" is not 1.
 */
package com.dalnelor.maingame.api;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.home.GameChartsActivity;
import com.dalnelor.maingame.bean.CatalogItem;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingLoader {

    /**
     * This context starts the activity, and the intent sets no FLAG_ACTIVITY_NEW_TASK, so it must
     * be a context that can start activities directly.
     */
    public static void loadRanking(final Context context) {
        // Filled inside the callback; it is final so the anonymous handler can capture it.
        final List<CatalogItem> catalogItems = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("alias", "ranking");
        params.put("siteid", "124");
        params.put("level", "Child");
        params.put("pagesize", "50");
        params.put("pageindex", "0");
        params.put("columns", "id,name,alias");//指定返回的列名，多个列名以逗号分隔

        ApiClient.getInstance().post(context, ApiUrls.CATALOG_LIST_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decodes the body with the platform default charset.
                String response = new String(responseBody);
                AppLog.logInfo("charts", response);
                Gson gson = new Gson();
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("_Status");
                    // All three keys are read before the status is checked. A response without
                    // "_RESULT" therefore throws even when it reports an error, and shows the JSON
                    // error toast instead of the server message.
                    String value = json.getString("_RESULT");
                    String message = json.getString("_Message");
                    if (status == 1) {
                        JSONArray array = new JSONArray(value);
                        for (int j = 0; j < array.length(); j++) {
                            CatalogItem bean = gson.fromJson(array.getString(j), CatalogItem.class);
                            catalogItems.add(bean);
                        }
                        //启动到排行榜页面
                        Intent intent = new Intent(context, GameChartsActivity.class);
                        // The receiving activity must read the list under the key "columnsBeans".
                        intent.putExtra("columnsBeans" , (Serializable)catalogItems);
                        context.startActivity(intent);
                        // Dismissed only after startActivity has been called.
                        DialogHelper.dismissLoading();
                    } else {
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(context, message, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

}
