/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk), used because that SDK isn't served by
 * any registry. It answers as the WeChat app would: a request sent with IWXAPI.sendReq succeeds, and
 * the answer is delivered to the app's own <package>.wxapi.WXEntryActivity, where
 * IWXAPI.handleIntent turns it into the matching BaseResp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    private WXAPIFactory() {
    }

    /**
     * checkSignature is ignored in this stub; in the real SDK it decides whether the WeChat app's
     * signature is verified.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private String appId;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true in this stub, while the real SDK reports whether the WeChat app is
            // actually installed on the device.
            return true;
        }

        /**
         * WeChat accepts the request and answers through the app's wxapi.WXEntryActivity. A login
         * (SendAuth.Req) is answered with a one-time code and the request's state; a share
         * (SendMessageToWX.Req) with ERR_OK.
         */
        @Override
        public boolean sendReq(BaseReq req) {
            BaseResp resp;
            if (req instanceof SendAuth.Req) {
                SendAuth.Req authReq = (SendAuth.Req) req;
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.code = String.format("%08x%08x", (appId + "/" + authReq.state).hashCode(),
                        Long.valueOf(System.nanoTime()).hashCode());
                authResp.state = authReq.state;
                authResp.lang = "zh_CN";
                authResp.country = "CN";
                resp = authResp;
            } else if (req instanceof SendMessageToWX.Req) {
                resp = new SendMessageToWX.Resp();
            } else {
                return false;
            }
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transaction = req.transaction;

            Bundle bundle = new Bundle();
            resp.toBundle(bundle);
            Intent intent = new Intent();
            // The answer goes straight to WXEntryActivity here, while the real SDK only launches
            // WeChat, which answers later, once the user has acted.
            intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle bundle = intent.getExtras();
            if (bundle == null || !bundle.containsKey("_wxapi_command_type")) {
                return false;
            }
            BaseResp resp;
            switch (bundle.getInt("_wxapi_command_type")) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    resp = new SendMessageToWX.Resp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(bundle);
            handler.onResp(resp);
            return true;
        }
    }
}
