/*
 * Stand-in for the Tencent QQ Open SDK (open_sdk), used because that SDK isn't served by any registry.
 * It answers as the QQ app would: every call succeeds and calls the given listener back on the main
 * thread with an answer built from the request.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
