/*
 * Stand-in for the Tencent QQ Open SDK (open_sdk), used because that SDK isn't served by any registry.
 * It answers as the QQ app would: every call succeeds and calls the given listener back on the main
 * thread with an answer built from the request.
 */
package com.tencent.connect.auth;

public class QQToken {
    private String appId;
    private String accessToken;
    private String openId;
    private long expireTimeInMillis = -1;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        this.expireTimeInMillis = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeInMillis;
    }
}
