/*
 * Fetches the current user's info for a member id and user token and hands the response to
 * ResultDispatcher under the "info" tag. requestInfo checks connectivity and builds the signed
 * parameter object with buildInfoParams. It serializes that object to a string and posts it on the
 * shared MainApplication.executor. The reply arrives in onPostExecute and is passed on as a
 * String.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.NetworkUtils;

public class InfoRequest {
    /**
     * 用户信息
     * /sdk/info.php
     * 的请求参数
     */
    public static void requestInfo(final Context context, String mem_id, String userToken, final PayCallback callback ) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The parameters are built and serialized before the task is created, so the task only
            // carries the finished string.
            Object requestParams = buildInfoParams(mem_id, userToken);
            final String paramStr = requestParams.toString();
            new JsonPostTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                protected void handleResponse(String result) {
                    ResultDispatcher.dispatch(context, "info", 1, result, callback);
                }
            }.executeOnExecutor(MainApplication.executor,context, ApiUrls.INFO_URL, paramStr, true, true, true, true);
        } else {//无网络走失败
            ResultDispatcher.dispatch(context, "info", 1, null, callback);
        }
    }

    private static Object buildInfoParams(String mem_id, String userToken) {
        ParamsBuilder builder = new ParamsBuilder();
        // Only the member id and token vary. Server and role are fixed at "1", and the product,
        // attach, amount and payway fields go out as empty strings.
        builder.setServer("1");
        builder.setProductname("");
        builder.setProductdesc("");
        builder.setAttach("");
        builder.setAmount("");
        builder.setRole("1");
        builder.setUserid(mem_id);
        builder.setUser_token(userToken);
        builder.setPayway("");
        // fillCommonParams has to stay the last call, because it signs the fields already set. A
        // field added after it would be sent but not covered by params_key.
        SdkApi.fillCommonParams(builder, "info");
        return builder.buildParams();
    }
}
