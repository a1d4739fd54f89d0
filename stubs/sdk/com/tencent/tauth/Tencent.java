/*
 * Stand-in for the Tencent QQ Open SDK (open_sdk), used because that SDK isn't served by any registry.
 * It answers as the QQ app would: every call succeeds and calls the given listener back on the main
 * thread with an answer built from the request.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String EXPIRES_IN = "7776000";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * The user confirms in QQ: the listener gets openid, access_token and expires_in.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        // This stub builds the answer at once and never opens a QQ login screen, unlike the real
        // SDK.
        final JSONObject response = new JSONObject();
        try {
            String openId = hex(token.getAppId() + "/openid");
            response.put("ret", 0);
            response.put("openid", openId);
            response.put("access_token", hex(openId + "/" + scope + "/" + System.currentTimeMillis()));
            response.put("pay_token", hex(openId + "/pay"));
            response.put("expires_in", EXPIRES_IN);
            response.put("pf", "desktop_m_qq-10000144-android-2002-");
            response.put("msg", "");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        answer(listener, response);
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The user sends the message in QQ: the listener gets {"ret":0}. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shareResponse());
    }

    /** The user posts to Qzone: the listener gets {"ret":0}. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(listener, shareResponse());
    }

    /**
     * The stand-in answers login and share calls directly, so no activity result ever carries a QQ
     * answer: nothing to hand on.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * Empty in this stub; the real SDK reads the answer in data and calls the listener.
     */
    public static void handleResultData(Intent data, IUiListener listener) {
    }

    static void answer(final IUiListener listener, final Object response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static JSONObject shareResponse() {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return response;
    }

    static String hex(String seed) {
        return String.format("%08X%08X", seed.hashCode(), (seed + "#").hashCode());
    }
}
