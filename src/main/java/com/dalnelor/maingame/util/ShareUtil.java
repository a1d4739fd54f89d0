/*
 * Sends web-page shares to WeChat, QQ and Qzone and reports successful QQ and Qzone shares to the
 * backend. WeChat shares go through MainApplication.wxApi and leave the game id in
 * WXEntryActivity.gameId. QQ and Qzone shares lazily create the shared Tencent instance and pass
 * it a ShareListener, whose onComplete calls reportShare with that listener's game id. reportShare
 * posts the id and, on status 1, publishes a Counts event on EventBus.
 */
package com.dalnelor.maingame.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.wxapi.WXEntryActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareUtil {

    /**
     * Created on the first QQ or Qzone share and reused after that.
     */
    public static Tencent tencent;   //分享QQ的对象
    public static ShareListener listener;//实现分享接口的监听对象

    /**
     * 微信分享
     *
     * @param activity 分享的Activity
     * @param url      分享的网页跳转地址
     * @param title    分享的标题
     * @param intro    描述体
     * @param flag     标志 0表示分享到会话，1表示分享到朋友圈
     */
    public static void shareWebpageToWeChat(Activity activity, String url, String title, String intro, String gameid, int flag, Bitmap localBitmap) {
        if (!MainApplication.wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            // This is a single static slot, so each WeChat share overwrites the id left by the
            // previous one.
            WXEntryActivity.gameId = gameid;
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = webpage;
            msg.title = title;
            msg.description = intro;
            Bitmap thumb;
            if (localBitmap == null)
                thumb = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_ico);
            else
                thumb = localBitmap;
            // compressBitmap is called with needRecycle true, so a localBitmap passed in is
            // recycled here and must not be drawn again by the caller.
            msg.thumbData = compressBitmap(thumb, true);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "示例应用";
            req.message = msg;
            // flag 1 targets the timeline, and every other value, not only 0, sends to a chat
            // session.
            if (flag == 1)
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            else
                req.scene = SendMessageToWX.Req.WXSceneSession;
            MainApplication.wxApi.sendReq(req);
        }
    }
    /**
     * 异步加载图片
     *
     * @param url
     */
    public static void loadBitmapAsync(final Context context, final Handler handler, final String url) {
        new Thread(new Runnable() {
            public void run() {
                // This runs off the main thread; a null stream and an undecodable image both send
                // a null obj.
                InputStream in = AccountUtils.getInstance(context).getInputStream(url, null);
                Bitmap bitmap = null;
                if (in != null)
                    bitmap = BitmapFactory.decodeStream(in);
                Message msg = new Message();
                msg.obj = bitmap;
                // The handler must match what == 101 and cast obj to Bitmap, allowing for null.
                msg.what = 101;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 将bitmap压缩为JPEG字节数组
     */
    public static byte[] compressBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        // 32 * 100 * 1024 is 3,276,800, so a first-pass JPEG over 32,768 bytes gets a
        // proportionally lower quality. 65,536 bytes gives div 50, 200,000 bytes gives 16, and
        // anything above 3,276,800 bytes gives 0. An output of 32,768 bytes or less stays at
        // quality 100.
        int div = (32 * 100 * 1024) / output.toByteArray().length;
        if (div < 100) {
            output.reset();//清空output
            bitmap.compress(Bitmap.CompressFormat.JPEG, div, output);//这里压缩
        }
        // Recycling comes after both compress passes, because the second pass still reads the
        // bitmap.
        if (needRecycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分享到QQ
     *
     * @param activity
     * @param appUrl
     * @param imageUrl
     * @param title
     * @param summary
     */
    public static void shareToQQ(Activity activity, String appUrl, String imageUrl, String title, String summary, String gameid) {
        if (tencent == null)
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", appUrl);
        // imageUrl goes into the bundle only when StringUtils.isNotEmpty accepts it.
        if (StringUtils.isNotEmpty(imageUrl))
            bundle.putString("imageUrl", imageUrl);
        bundle.putString("appName", "示例应用");
        bundle.putInt("cflag", 2);
        // Each share gets its own listener, so the report names this call's gameid.
        listener = new ShareListener(activity, gameid);
        tencent.shareToQQ(activity, bundle, listener);
    }

    /**
     * 分享到QQ空间
     *
     * @param activity
     * @param appUrl
     * @param imageUrl
     * @param title
     * @param summary
     */
    public static void shareToQzone(Activity activity, String appUrl, String imageUrl, String title, String summary, String gameid) {
        if (tencent == null)
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        ArrayList<String> imageUrls = new ArrayList<String>();
        // The list always holds exactly one entry, even when imageUrl is null or empty.
        imageUrls.add(imageUrl);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", appUrl);
        bundle.putStringArrayList("imageUrl", imageUrls);
        // The share itself gets a fresh listener carrying this gameid; the static field is filled
        // only while it is still null.
        if (listener == null)
            listener = new ShareListener(activity, gameid);
        tencent.shareToQzone(activity, bundle, new ShareListener(activity, gameid));
    }


    /**
     * 上传分享结果到后台
     *
     * @param context
     * @param gameid  游戏的id
     */
    public static void reportShare(final Context context, String gameid) {
        Map params = new HashMap<>();
        params.put("gameid", gameid);
        // Only onSuccess acts on the reply; onFailure just logs.
        ApiClient.getInstance().post(context, ApiUrls.SHARE_RECEIVED_DATA_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
                String result = new String(responseBody);
                AppLog.logInfo("分享完成后", result);

                // An empty body shows nothing. A body without an integer _Status or a string
                // _Message throws JSONException, which is printed and also shows nothing.
                boolean hasBody = StringUtils.isNotEmpty(result);
                try {
                    if (hasBody) {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("_Status");
                        String message = jsonObject.getString("_Message");
                        // Status 1 posts Counts(4) to subscribers and every other status only
                        // logs, but the server's _Message is toasted in both cases.
                        if (status == 1) {
                            EventBus.getDefault().post(new Counts(4));
                        } else {
                            AppLog.logInfo("分享", "游戏分享成功");
                        }
                        // 显示通知
                        ToastUtil.getInstance().show(context, message, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
                AppLog.logInfo("分享完成后", "调用接口失败");
            }

        });
    }


    /**
     * One is built for each share and holds the context and game id that reportShare needs once QQ
     * reports completion.
     */
    public static class ShareListener implements IUiListener {
        private Context context;
        private String gameid;

        public ShareListener(Context context, String gameid) {
            this.context = context;
            this.gameid = gameid;
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                AppLog.logInfo("sharqq", " 返回为空分享失败");
                return;
            }
            // response is cast to JSONObject, so any other type throws ClassCastException; an
            // empty object counts as a failure, like null.
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                AppLog.logInfo("sharqq", " 返回为空分享失败");
                return;
            }
            onShareSuccess((JSONObject) response);
        }

        protected void onShareSuccess(JSONObject response) {
            AppLog.logInfo("sharqq", " 分享成功");
            reportShare(context, gameid);
        }

        @Override
        public void onError(UiError e) {
            // Error and cancel dismiss the loading dialog; onComplete does not.
            DialogHelper.dismissLoading();
            AppLog.logInfo("sharqq", " 分享出错");
        }

        @Override
        public void onCancel() {
            DialogHelper.dismissLoading();
            AppLog.logInfo("sharqq", " 分享取消");
        }

    }
}
