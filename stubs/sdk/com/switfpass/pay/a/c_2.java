/*
 * Stand-in for the SwiftPass (威富通) payment SDK, com.switfpass.pay, under the names the app calls
 * (RequestMsg is com.switfpass.pay.a.c_2, PayPlugin.b is the WeChat app pay, PayPlugin.c the other
 * pay type, MainApplication.k and .v the two trade types). Used because that SDK isn't served by any
 * registry. It is billing, so it answers unpaid: the result activity hands back resultCode "fail".
 * Only a test may make it answer "success", through PayPlugin.setPaidForTest.
 */
package com.switfpass.pay.a;

import java.io.Serializable;

/** RequestMsg: what PayPlugin is asked to pay. */
public class c_2 implements Serializable {
    private String tokenId;
    private String tradeType;
    private String appId;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
