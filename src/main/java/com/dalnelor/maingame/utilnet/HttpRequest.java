/*
 * Sends coupon-list and integral-exchange requests. Each public method checks the network, builds
 * a parameter object with ParamsBuilder and SdkApi.fillCommonParams under a method name, and posts
 * its string form in a JsonPostTask on MainApplication.threadPool. The response string goes to
 * ResultDispatcher.dispatch with expected code 1, which closes the dialogs and calls the
 * PayCallback.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.ToastUtil;

/**
 * 领券、积分兑券等HTTP请求。
 */
public class HttpRequest {

    public static void requestCoupon(final String uuid, final String accessToken, final String t, final Context context, final String phuserJson,
                                     String maxTagId, final String issend, final String code, final String cardrate, final PayCallback callback) {
        // When offline, the callback still runs. dispatch receives null content, which is handled
        // the same way as a failed POST, since that also yields null.
        if (NetworkUtils.isNetworkAvailable(context)) {
            Object ps = buildCouponParams(uuid, accessToken, t, maxTagId, issend, code, cardrate);
            // "CardInfo" is the login tag that dispatch passes to restartToLogin when the server
            // answers -240.
            HttpRequest.requestCouponInternal(ps, context, "CardInfo", callback);
        } else {
            ResultDispatcher.dispatch(context, "CardInfo", 1, null, callback);
        }
    }

    private static void requestCouponInternal(Object params, final Context context, final String loginTag, final PayCallback callback) {
        String url = ApiUrls.GET_COUPON_MEM_URL;
        String paramStr = params.toString();
        JsonPostTask task = new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                // onPostExecute runs on the main thread, so the dialog dismissal and the callback
                // happen there. The result is null when the POST produced no stream.
                dispatchResult((String) result);
            }

            protected void dispatchResult(String result) {
                ResultDispatcher.dispatch(context, loginTag, 1, result, callback);
            }
        };
        // The seven arguments, ending in four true flags, put JsonPostTask on its extended branch,
        // with uid, token and both text-reading options switched on.
        task.executeOnExecutor(MainApplication.threadPool, context, url, paramStr, true, true, true, true);
    }

    private static Object buildCouponParams(final String uuid, final String accessToken, final String t, final String maxTagId,
                                            final String issend, final String code, final String cardrate) {
        ParamsBuilder paramsBuilder = new ParamsBuilder();
        paramsBuilder.setServer("1");
        paramsBuilder.setProductname("");
        paramsBuilder.setProductdesc("");
        paramsBuilder.setAttach("");
        paramsBuilder.setAmount("");
        paramsBuilder.setAmount(cardrate);
        paramsBuilder.setRole("1");
        paramsBuilder.setUserid(uuid);
        paramsBuilder.setUser_token(accessToken);
        paramsBuilder.setPayway("");

        paramsBuilder.setIssend(issend);
        paramsBuilder.setSendcode(code);

        // maxTagId is sent as the page parameter.
        paramsBuilder.setPage(maxTagId);
        // fillCommonParams is called last, after all request-specific setters, and is given the
        // method name "getCouponMem".
        SdkApi.fillCommonParams(paramsBuilder, "getCouponMem");
        return paramsBuilder.buildParams();
    }

    public static void exchangeIntegral(String cardrate, final Context context, final String phuserJson, final PayCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The loading dialog shown here is closed by ResultDispatcher.dispatch once the task
            // finishes. When offline, only a toast appears, and the callback is never called.
            DialogHelper.showLoading(context, "兑换中请稍候...", false);
            Object ps = buildExchangeParams(cardrate);
            // phuserJson is passed on as loginTag, so dispatch uses it on a -240 answer.
            HttpRequest.exchangeIntegralInternal(ps, context, phuserJson, callback);
        } else {
            ToastUtil.getInstance().show(context, "请检查网络", null);
        }
    }

    private static void exchangeIntegralInternal(Object params, final Context context, final String loginTag, final PayCallback callback) {
        String url = ApiUrls.INTEGRAL_EXCHANGE_URL;
        String paramStr = params.toString();
        JsonPostTask task = new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                dispatchResult((String) result);
            }

            protected void dispatchResult(String result) {
                ResultDispatcher.dispatch(context, loginTag, 1, result, callback);
            }
        };
        task.executeOnExecutor(MainApplication.threadPool, context, url, paramStr, true, true, true, true);
    }

    private static Object buildExchangeParams(String cardrate) {
        ParamsBuilder paramsBuilder = new ParamsBuilder();
        // This is the only request-specific value: cardrate goes into the issend field.
        paramsBuilder.setIssend(cardrate);
        SdkApi.fillCommonParams(paramsBuilder, "exchangeFromIntegral");
        return paramsBuilder.buildParams();
    }
}
