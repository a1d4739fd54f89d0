/*
 * Parses gift lists from server JSON and claims or exchanges single gifts through ApiClient POST
 * requests keyed by giftid. Every reply follows the same _Status rule. A status of 1 is success. A
 * status of -240 sends the user back to login through SdkManager with a screen tag and shows
 * _Message, and any other value only shows _Message. Both request methods record id&code in
 * UserSession on success and post EventBus events. They dismiss the shared DialogHelper loading
 * dialog on every outcome, including network failure and unparseable replies.
 */
package com.dalnelor.maingame.api;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.gamemall.MallGiftBackActivity;
import com.dalnelor.maingame.activity.gamemall.MallGiftDetialActivity;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Description;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Item;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.app.util.ActivityStack;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftManager {
    /**
     * _Message is read before the status check, so a reply without it throws even on success. Any
     * status other than 1 returns an empty list, and for -240 the login restart uses the
     * MainActivity tag.
     */
    public static List<GiftBean> parseGiftList(Context context, String response) throws JSONException {
        List<GiftBean> list = new ArrayList();
        AppLog.logInfo("gamegiftlist", response);
        JSONObject jsonObject = new JSONObject(response);
        int status = jsonObject.getInt("_Status");
        String message = jsonObject.getString("_Message");
        Gson gson = new Gson();
        if (status == 1) {
            JSONArray jsonArray = new JSONArray(jsonObject.getString("_RESULT"));
            for (int index = 0; index < jsonArray.length(); index++) {
                list.add(gson.fromJson(jsonArray.getString(index), GiftBean.class));
            }
        } else if (status == -240) {
            SdkManager.getInstance(context).restartToLogin(context, "MainActivity", false);
            ToastUtil.getInstance().show(context, message, null);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
        return list;
    }
    /**
     * On success the gift code is stored in UserSession as id&code (gift 12 with code ABC gives
     * 12&ABC), copied to the clipboard and announced. Type 1 also posts a Description with the
     * code, and every call posts an Item carrying the gift id and count. Type also picks the login
     * tag on -240: 1 gives GIFT, 3 gives GameDetial, and anything else gives MainActivity.
     */
    public static void receiveGift(final Context context, final int type, final GiftBean    giftBean, final int count) {
        Map hashMap = new HashMap();
        hashMap.put("giftid", giftBean.getId());
        ApiClient.getInstance().post(context, ApiUrls.GIFT_RECEIVE_URL, hashMap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                AppLog.logInfo("领取礼包", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("_Status");
                    String message = jsonObject.getString("_Message");
                    if (status == 1) {
                        String giftCode = jsonObject.getString("giftcode");
                        UserSession.addGift(giftBean.getId() + "&" + giftCode);
                        GiftManager.copyToClipboard(context, giftCode);
                        if (type == 1) {
                            EventBus.getDefault().post(new Description(giftCode));
                        }
                        Item item = new Item(giftBean.getId());
                        item.setCount(count);
                        EventBus.getDefault().post(item);
                        DialogHelper.dismissLoading();
                        Toast.makeText(context, "领取成功，礼包码已自动复制", Toast.LENGTH_LONG).show();
                    } else if (status == -240) {
                        if (type == 1) {
                            DialogHelper.dismissLoading();
                            SdkManager.getInstance(context).restartToLogin(context, "GIFT", false);
                            ToastUtil.getInstance().show(context, message, null);
                        } else if (type == 3) {
                            DialogHelper.dismissLoading();
                            SdkManager.getInstance(context).restartToLogin(context, "GameDetial", false);
                            ToastUtil.getInstance().show(context, message, null);
                        } else {
                            DialogHelper.dismissLoading();
                            SdkManager.getInstance(context).restartToLogin(context, "MainActivity", false);
                            ToastUtil.getInstance().show(context, message, null);
                        }
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        DialogHelper.dismissLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }
    /**
     * On success it records id&code like receiveGift, posts Counts(4), and parses the gift array
     * from the reply. It then opens MallGiftBackActivity with that list and the gift name, and
     * finishes MallGiftDetialActivity through ActivityStack. The session entry and the Counts
     * event come before the gift key is read, so a reply without gift keeps both and then ends in
     * the JSON error toast.
     */
    public static void exchangeGift(final Context context, final int type, final GiftBean giftBean) {
        Map hashMap = new HashMap();
        hashMap.put("giftid", giftBean.getId());
        ApiClient.getInstance().post(context, ApiUrls.GIFT_USE_SCORE_RECEIVE_URL, hashMap, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String response = new String(responseBody);
                AppLog.logInfo("兑换礼包", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("_Status");
                    String message = jsonObject.getString("_Message");
                    if (status == 1) {
                        String giftCode = jsonObject.getString("giftcode");
                        UserSession.addGift(giftBean.getId() + "&" + giftCode);
                        EventBus.getDefault().post(new Counts(4));
                        ArrayList<GiftBean> giftList = GiftManager.parseGiftArray(jsonObject.getString("gift"));
                        DialogHelper.dismissLoading();
                        Intent intent = new Intent(context, MallGiftBackActivity.class);
                        // giftList is null when the gift string is empty, so this extra can be
                        // null.
                        intent.putExtra("list", giftList);
                        intent.putExtra("giftname", giftBean.getName());
                        context.startActivity(intent);
                        ActivityStack.getInstance().finishActivity(MallGiftDetialActivity.class);
                    } else if (status == -240) {
                        DialogHelper.dismissLoading();
                        SdkManager.getInstance(context).restartToLogin(context, "MallGiftDetialActivity", false);
                        ToastUtil.getInstance().show(context, message, null);
                    } else {
                        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        DialogHelper.dismissLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
            }
        });
    }
    /**
     * Returns null for a null or empty string rather than an empty list. If parsing fails part
     * way, the gifts read before the bad element are kept and returned.
     */
    public static ArrayList<GiftBean> parseGiftArray(String str) {
        ArrayList arrayList = null;
        if (StringUtils.isNotEmpty(str)) {
            arrayList = new ArrayList();
            try {
                Gson gson = new Gson();
                JSONArray jsonArray = new JSONArray(str);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(gson.fromJson(jsonArray.getString(i), GiftBean.class));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }
    /**
     * Puts str on the system clipboard as plain text labelled code, replacing what was there.
     */
    public static void copyToClipboard(Context context, String str) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("code", str));
    }

}
