/*
 * Creates and pays platform-coin recharge orders and pays "duobao" orders. Each public method maps
 * its arguments onto the general ParamsBuilder fields and signs them through fillCommonParams with
 * its own method name. Each then posts them on MainApplication.executor and dispatches the String
 * response under a screen tag. None of these methods checks connectivity before posting.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;

public class RechargeRequest {
    /**
     * 创建充币订单
     * /sdk/order/rechargeptb/create.php
     * 的请求参数
     */
    public static void requestRechargeCreate(final Context context, String sendcode, String amount, final PayCallback callback ) {
        // The build happens on the calling thread. Only the serialized string is sent by the
        // background task.
        Object requestParams = buildRechargeCreateParams(sendcode, amount);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "RechargeActivity", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.RECHARGE_PTB_CREATE_URL, paramStr ,true,true,true,true);
    }

    private static Object buildRechargeCreateParams(String sendcode, String amount) {
        ParamsBuilder builder =new ParamsBuilder();
        // sendcode is carried in the userid field; amount goes in unchanged.
        builder.setAmount(amount);
        builder.setUserid(sendcode);
        SdkApi.fillCommonParams(builder,"rechargePtbCreate");
        return builder.buildParams();
    }
    /**
     * 充值币界面的支付。
     * /sdk/order/rechargeptb/pay.php
     * 的请求参数
     */
    public static void requestRechargePay(final Context context, String tradeno, String amount, String payway, String gameName, String username, final PayCallback callback ) {
        // username is passed before gameName here, which matches buildRechargePayParams's
        // parameter order (tradeno, amount, payway, username, game_name).
        Object requestParams = buildRechargePayParams(tradeno, amount,payway,username,gameName);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "RechargeActivity", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.RECHARGE_PTB_PAY_URL, paramStr ,true,true,true,true);
    }

    private static Object buildRechargePayParams(String tradeno, String amount,String payway,String username,String game_name) {
        ParamsBuilder builder =new ParamsBuilder();
        builder.setAmount(amount);
        // The game name travels in sendcode, the trade number in userid, and amount, username and
        // payway in their own fields.
        builder.setSendcode(game_name);
        builder.setUsername(username);
        builder.setPayway(payway);
        builder.setUserid(tradeno);
        SdkApi.fillCommonParams(builder,"rechargePtbPay");
        return builder.buildParams();
    }
    /***
     *多宝支付
     */
    public static void requestDuobaoPay(final Context context, String mibi, String attach, String amount, String payway, String shanghu, String username, final PayCallback callback ) {
        // The arguments are reordered to match buildDuobaoPayParams's list: attach, amount, mibi,
        // payway, shanghu, username.
        Object requestParams = buildDuobaoPayParams(attach, amount,mibi,payway,shanghu,username);
        final String paramStr = requestParams.toString();
        new JsonPostTask() {
            @Override
            protected void onPostExecute(Object result) {
                handleResponse((String) result);
            }

            protected void handleResponse(String result) {
                ResultDispatcher.dispatch(context, "MallDuoBaoDetialActivity", 1, result, callback);
            }
        }.executeOnExecutor(MainApplication.executor,context,ApiUrls.DUOBAO_PAY_URL, paramStr ,true,true,true,true);
    }

    private static Object buildDuobaoPayParams(String attach, String amount,String mibi,String payway,String shanghu,String username) {
        ParamsBuilder builder =new ParamsBuilder();
        // attach travels as productname, mibi as userid and shanghu as sendcode. amount, username
        // and payway use their own fields.
        builder.setProductname(attach);
        builder.setAmount(amount);
        builder.setUsername(username);
        builder.setSendcode(shanghu);
        builder.setPayway(payway);
        builder.setUserid(mibi);
        // The "duobaoPay" method name is signed last, after all six fields are set.
        SdkApi.fillCommonParams(builder,"duobaoPay");
        return builder.buildParams();
    }
}
