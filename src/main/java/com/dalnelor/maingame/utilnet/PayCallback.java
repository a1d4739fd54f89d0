/*
 * Result callback for SDK calls, with one method for success and one for failure.
 */
package com.dalnelor.maingame.utilnet;

/**
 * SDK接口回调。请求失败或无响应时参数为 null。
 */
public interface PayCallback {
    void onSuccess(ApiResponse apiResponse);

    void onFailure(ApiResponse apiResponse);
}
