/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk), used because that SDK isn't served by
 * any registry. It answers as the WeChat app would: a request sent with IWXAPI.sendReq succeeds, and
 * the answer is delivered to the app's own <package>.wxapi.WXEntryActivity, where
 * IWXAPI.handleIntent turns it into the matching BaseResp.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    /**
     * The SDK's Req also packs message and scene into a Bundle and checks them; here they stay
     * plain fields.
     */
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }
    }
}
