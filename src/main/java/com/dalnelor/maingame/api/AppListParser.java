/*
 * Turns a server reply envelope into Notification objects and can reverse their order.
 * parseNotifications reads _Status and _Message. On status 1 it deserializes each _RESULT entry
 * with Gson, then deserializes that entry's props into the bean matching its type and attaches it.
 * Other statuses yield no items and show the message as a toast; status -240 first restarts the
 * SDK login flow. A JSONException dismisses the dialog, if given, shows a generic error toast and
 * returns whatever was parsed before the failure.
 */
package com.dalnelor.maingame.api;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.bean.GameEvent;
import com.dalnelor.maingame.bean.GiftBean;
import com.dalnelor.maingame.bean.Notification;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListParser {

    /**
     * Never returns null; the list is empty for non-success statuses and may hold only the leading
     * entries when parsing fails partway.
     */
    public static List<Notification> parseNotifications(Context context, String response, FullScreenDialog fullScreenDialog) {
        List<Notification> notifications = new ArrayList<Notification>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            Gson gson = new Gson();
            int status = jsonObject.getInt("_Status");
            String message = jsonObject.getString("_Message");
            if (status == 1) {
                String result = jsonObject.getString("_RESULT");
                // _RESULT is read as a string and re-parsed, so it may arrive either as an
                // embedded array or as JSON text holding one.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String entry = jsonArray.getString(i);
                    Notification notification = gson.fromJson(entry, Notification.class);
                    // Each entry must be an object with a props field; otherwise a JSONException
                    // stops the loop and later entries are lost.
                    String props = jsonArray.getJSONObject(i).getString("props");
                    if (notification.getType().equals("apparticle")) {
                        FeatureBean featureBean = gson.fromJson(props, FeatureBean.class);
                        notification.setFeatureBean(featureBean);
                    } else if (notification.getType().equals("appgift")) {
                        GiftBean giftBean = gson.fromJson(props, GiftBean.class);
                        notification.setGameGiftBean(giftBean);
                    } else if (notification.getType().equals("app")) {
                        GameBean gameBean = gson.fromJson(props, GameBean.class);
                        notification.setGameBean(gameBean);
                    } else if (notification.getType().equals("appevent")) {
                        GameEvent gameEvent = gson.fromJson(props, GameEvent.class);
                        notification.setGameEvent(gameEvent);
                    }
                    // Entries of any other type are still kept, just without an attached bean.
                    notifications.add(notification);
                }
            } else if (status == -240) {
                SdkManager.getInstance(context).restartToLogin(context, "SUBSCRIBE", false);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (fullScreenDialog != null) {
                fullScreenDialog.dismiss();
            }
            ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
        }

        return notifications;
    }

    /**
     * Returns null for null input, otherwise a new list with the same elements reversed, e.g. [a,
     * b, c] becomes [c, b, a]; the input list is left unchanged.
     */
    public static final List<Notification> reverseNotifications(List<Notification> notifications) {
        List<Notification> reverseNotis = null;
        if (notifications != null) {
            reverseNotis = new ArrayList<Notification>();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                reverseNotis.add(notifications.get(i));
            }
        }

        return reverseNotis;
    }
}
