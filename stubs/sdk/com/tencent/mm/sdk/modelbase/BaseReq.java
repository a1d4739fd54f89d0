/*
 * Stand-in for the WeChat Open SDK (libammsdk, com.tencent.mm.sdk), used because that SDK isn't served by
 * any registry. It answers as the WeChat app would: a request sent with IWXAPI.sendReq succeeds, and
 * the answer is delivered to the app's own <package>.wxapi.WXEntryActivity, where
 * IWXAPI.handleIntent turns it into the matching BaseResp.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    /**
     * The SDK's BaseReq also declares checkArgs, toBundle and fromBundle; this stub does not.
     */
    public abstract int getType();
}
