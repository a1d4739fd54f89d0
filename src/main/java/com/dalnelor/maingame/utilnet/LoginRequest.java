/*
 * Sends account logins: a plain username/password login and an OAuth login that also carries an
 * open id, a server and product fields. Each public method builds signed parameters, posts them on
 * MainApplication.executor and passes the String response to ResultDispatcher under its own tag,
 * "Login" or "MainActivity". Neither method checks connectivity first, so an offline call still
 * starts the task.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;

public class LoginRequest {
    /**
     * 登录。
     * /sdk/login.php
     * 的请求参数
     */
    public static void requestLogin(String user, String password, final Context context, final PayCallback callback ) {
        Object requestParams = buildLoginParams(user,password);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "Login", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.LOGIN_URL, paramStr ,true,true,true,true);
    }

    private static Object buildLoginParams(String user, String password) {
        ParamsBuilder builder =new ParamsBuilder();
        builder.setPassword(password);
        builder.setUsername(user);
        // The credentials are set before fillCommonParams so that they are included in the
        // params_key signature.
        SdkApi.fillCommonParams(builder,"login");
        return builder.buildParams();
    }
    public static void requestLoginOauth(String user, String password,String openId,String server,String productDes,String productName, final Context context, final PayCallback callback ) {
        // openId is handed on in the payway position of buildLoginOauthParams.
        Object requestParams = buildLoginOauthParams(user,password,openId,server,productDes,productName);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "MainActivity", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.LOGIN_OAUTH_URL, paramStr ,true,true,true,true);
    }

    private static Object buildLoginOauthParams(String user, String password, String payway,String server,String productdesc,String productname) {
        ParamsBuilder builder =new ParamsBuilder();
        builder.setUsername(user);
        builder.setPassword(password);
        // The open id passed in from requestLoginOauth ends up in the payway field.
        builder.setPayway(payway);
        builder.setServer(server);
        builder.setProductname(productname);
        builder.setProductdesc(productdesc);
        // The "loginOauth" method name is signed into api_token. The six caller fields are already
        // in place, so they are covered by params_key.
        SdkApi.fillCommonParams(builder,"loginOauth");
        return builder.buildParams();
    }
}
