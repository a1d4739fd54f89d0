/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk), used because that SDK isn't served by
 * any registry. It answers as the WeChat app would: a request sent with IWXAPI.sendReq succeeds, and
 * the answer is delivered to the app's own <package>.wxapi.WXEntryActivity, where
 * IWXAPI.handleIntent turns it into the matching BaseResp.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;

    private ConstantsAPI() {
    }
}
