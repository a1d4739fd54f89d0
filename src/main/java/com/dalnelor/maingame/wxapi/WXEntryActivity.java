/*
 * Activity that WeChat results arrive at: handleWxIntent passes each intent to
 * MainApplication.wxApi, which calls onReq or onResp back on this activity. onResp splits on the
 * response type. An auth response carrying a code starts the SDK OAuth login and leaves the
 * activity open. Every other outcome finishes the activity at once. The static gameId is shared
 * state read when a share succeeds, so it must be set before that share's result arrives.
 */
package com.dalnelor.maingame.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.ShareUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.SdkApi;

/**
 * 微信回调页面：微信登录授权（SendAuth）和微信分享（SendMessageToWX）的结果都回到这里。
 * 授权成功后走SDK的第三方登录（loginOauth），登录流程结束时由UserSession关闭本页面。
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXEntryActivity";
    /**
     * 微信登录在loginOauth中的payway，QQ登录为"2"。
     */
    public static final String PAYWAY_WECHAT = "1";

    /**
     * 最近一次微信分享的游戏id，分享成功后上报。
     */
    public static String gameId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes a later getIntent return this newer intent, since a running instance can
        // receive a second result.
        setIntent(intent);
        handleWxIntent(intent);
    }

    private void handleWxIntent(Intent intent) {
        // Started without a WeChat result (for example after a failed OAuth login): nothing to
        // handle, so close.
        if (MainApplication.wxApi == null || !MainApplication.wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppLog.logInfo(TAG, "errCode=" + baseResp.errCode);
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // Both conditions are required: an ERR_OK response with an empty code still falls
            // through to the failure toast.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && StringUtils.isNotEmpty(authResp.code)) {
                // The activity stays open until UserSession finishes it at the end of the login.
                SdkApi.loginOauthWhenReady(this, "", "", "", authResp.code, "", PAYWAY_WECHAT);
                // Returning here skips the finish at the end of the method.
                return;
            }
            // Failure path: the loading indicator is closed before the toast, and the activity
            // then finishes below.
            DialogHelper.dismissLoading();
            Toast.makeText(this, "微信登录失败", Toast.LENGTH_SHORT).show();
        } else if (baseResp instanceof SendMessageToWX.Resp) {
            // A share is reported only when it succeeded and a game id is set; cancelled or failed
            // shares, and any other response type, just close the activity.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && StringUtils.isNotEmpty(gameId)) {
                ShareUtil.reportShare(getApplicationContext(), gameId);
            }
        }
        finish();
    }
}
