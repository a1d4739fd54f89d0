/*
 * Requests one page of the member's integral log and dispatches the response under the "JiFenInfo"
 * tag. It checks the network, builds and signs the parameters, posts them on
 * MainApplication.executor and hands the String result to ResultDispatcher.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.NetworkUtils;

public class IntegralRequest {
    /**
     * 积分流水记录。
     * /sdk/integral/get_integral_log.php
     * 的请求参数
     */
    public static void requestIntegralLog(final Context context, String page, final PayCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            Object requestParams = buildIntegralParams(page);
            final String paramStr = requestParams.toString();
            new JsonPostTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                protected void handleResponse(String result) {
                    ResultDispatcher.dispatch(context, "JiFenInfo", 1, result, callback);
                }
            }.executeOnExecutor(MainApplication.executor,context, ApiUrls.INTEGRAL_LOG_URL, paramStr, true, true, true, true);
        } else {//无网络走失败
            ResultDispatcher.dispatch(context, "JiFenInfo", 1, null, callback);
        }
    }

    private static Object buildIntegralParams(String page) {
        ParamsBuilder builder = new ParamsBuilder();
        // The page value is passed through as given, with no range or format check here.
        builder.setPage(page);
        // fillCommonParams signs the method name "getIntegralMem" into api_token, so this name
        // goes with this URL.
        SdkApi.fillCommonParams(builder, "getIntegralMem");
        return builder.buildParams();
    }
}
