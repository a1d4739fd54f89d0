/*
 * Registers accounts, either by mobile number or by username and password. Both methods build
 * signed parameters and post them on MainApplication.executor without a connectivity check. They
 * dispatch the String response under "RegisterActivity" or "RegisterAccountActivity".
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;

public class RegisterRequest {
    /**
     * 手机注册。
     * /sdk/registerMobile.php
     * 的请求参数
     */
    public static void requestRegisterMobile(String user, String password, String code, String agent, String issend, final Context context, final PayCallback callback ) {
        // issend and agent change places here to match buildRegisterMobileParams's order (user,
        // password, code, issend, agent).
        Object requestParams = buildRegisterMobileParams(user,password,code,issend, agent);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "RegisterActivity", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.REGISTER_MOBILE_URL, paramStr, true , true , true , true );
    }

    private static Object buildRegisterMobileParams(String user, String password, String code, String issend, String agent) {
        ParamsBuilder builder =new ParamsBuilder();
        builder.setUsername(user);
        // agentgame is also set by fillCommonParams to the same MainApplication.agentGame value.
        builder.setAgentgame(MainApplication.agentGame);
        builder.setIssend(issend);
        // The password and verification code are only sent when issend is exactly "1". The equals
        // call is on the literal, so a null issend just skips them instead of throwing.
        if ("1".equals(issend)){
        builder.setPassword(password);
        builder.setSendcode(code);
        }
        // agent is carried in productname. The same user value goes out both as username and as
        // userphone.
        builder.setProductname(agent);
        builder.setUserphone(user);
        SdkApi.fillCommonParams(builder,"registerMobile");
        return builder.buildParams();
    }
    /**
     * 账号注册。
     * /sdk/registerNew.php
     * 的请求参数
     */
    public static void requestRegisterNew(final Context context, String user,String password,String code, final PayCallback callback ) {
        // code is handed on in the payway position of buildRegisterNewParams, so it travels in the
        // payway field.
        Object requestParams = buildRegisterNewParams(user,password,code);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "RegisterAccountActivity", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.REGISTER_NEW_URL, paramStr ,true,true,true,true);
    }

    private static Object buildRegisterNewParams(String user, String password, String payway) {
        ParamsBuilder builder =new ParamsBuilder();
        builder.setUsername(user);
        builder.setPassword(password);
        builder.setPayway(payway);
        // server is always sent as "1" for account registration.
        builder.setServer("1");
        SdkApi.fillCommonParams(builder,"registerNew");
        return builder.buildParams();
    }
}
