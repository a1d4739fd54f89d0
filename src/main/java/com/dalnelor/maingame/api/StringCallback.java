/*
 * Callback that receives either a result string or an error message.
 */
package com.dalnelor.maingame.api;

public interface StringCallback {
    void onSuccess(String result);
    void onFailure(String error);
}
