/*
 * Stand-in for the Tencent QQ Open SDK (open_sdk), used because that SDK isn't served by any registry.
 * It answers as the QQ app would: every call succeeds and calls the given listener back on the main
 * thread with an answer built from the request.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** get_simple_userinfo: nickname, gender and avatar URLs of the signed-in QQ user. */
    public void getUserInfo(final IUiListener listener) {
        // The QQ SDK fetches these fields from Tencent's server, while this stub makes them from
        // the token without any request.
        final JSONObject info = new JSONObject();
        try {
            String openId = token.getOpenId();
            String avatar = "http://qzapp.qlogo.cn/qzapp/" + token.getAppId() + "/" + openId;
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", "QQ" + openId.substring(0, 6));
            info.put("gender", "男");
            info.put("figureurl_qq_1", avatar + "/40");
            info.put("figureurl_qq_2", avatar + "/100");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(info);
            }
        });
    }
}
