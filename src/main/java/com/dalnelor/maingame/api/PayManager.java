/*
 * Drives in-app payments in two server steps. startRecharge creates a recharge record, saves a
 * summary of it to preferences and calls startRechargeCallback. startRechargeCallback asks the
 * server for a pay order, then either starts a third-party payment or, when no cash is due, opens
 * the recharge result screen. startDuoBaoPurchase repeats that second step for a purchase.
 * startPayByType sends the pay token to the Alipay SDK or the payment plugin according to the type
 * code, and Alipay results come back through payHandler as message 101 or 102. Every server
 * callback hands its response to ResultDispatcher and closes the shared loading dialog.
 */
package com.dalnelor.maingame.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.switfpass.pay.activity.PayPlugin;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoCallBackActivity;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoDetialActivity;
import com.dalnelor.maingame.activity.me.RechargeActivity;
import com.dalnelor.maingame.activity.me.RechargeCallbackActivity;
import com.dalnelor.maingame.bean.Caption;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.utilnet.RechargeRequest;
import com.dalnelor.maingame.utilnet.ResultDispatcher;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PayManager {
    

    /**
     * ptb is the amount sent to the create request and saved as the charge amount. rmb is the cash
     * part passed on to the pay request. ptb_rmb and p_R_Nums are only used as multipliers in
     * saveOrderDetail.
     */
    public static void startRecharge(final Activity activity,
            final String memId, final String ptb, final String rmb, 
            final String payType, final String payCode,
            final int ptb_rmb, final int p_R_Nums) {
        
        // A missing member id, or a zero amount in the next check, ends with a toast and no server
        // call.
        if (!StringUtils.isNotEmpty(memId)) {
            Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
            return;
        }
        // The zero check compares text: "0" and "0.0" are rejected, but "0.00" or "00" pass
        // through to the server.
        if ("0".equals("" + ptb) || "0.0".equals(ptb)) {
            Toast.makeText(activity, "charge_money is null", Toast.LENGTH_SHORT).show();
            return;
        }
        
        RechargeRequest.requestRechargeCreate(activity, memId, ""+ptb,
                new PayCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                String result = response.data;
                if (StringUtils.isNotEmpty(result)) {
                    String initId = "";
                    try {
                        JSONObject object = new JSONObject(result);
                        // The created record's id is read from key "b". If that key is absent,
                        // getString throws, and the catch skips both the pay request and the saved
                        // summary.
                        initId = object.getString("b");
                        
                        // The pay request is asynchronous, so saveOrderDetail on the next line
                        // runs as soon as the request is sent, before any answer arrives.
                        startRechargeCallback(activity,memId,rmb,payType,payCode);
                        
                        // ptb is passed as the charge amount and rmb as the cash paid; comparing
                        // the two decides the label saved with the order.
                        saveOrderDetail(initId, ptb, payType, rmb, ptb_rmb, p_R_Nums);

                        // On this success path the loading dialog stays open; the pay request's
                        // own callbacks close it.
                        ResultDispatcher.dispatch(activity, response.message, response);
                    } catch (Exception e) {
                        ResultDispatcher.dispatch(activity, response.message, response);
                        e.printStackTrace();
                        DialogHelper.dismissLoading();
                    }

                } else {
                    ResultDispatcher.dispatch(activity, response.message, response);
                    DialogHelper.dismissLoading();
                }
            }

            @Override
            public void onFailure(ApiResponse response) {
                ResultDispatcher.dispatch(activity, response.message, response);
                DialogHelper.dismissLoading();
            }
        });

    }
    
    /**
     * Second step of a recharge; it can also be called directly. It sends the cash amount rmb with
     * the pay type and code, and the literal "1" is passed to RechargeRequest unchanged.
     */
    public static void startRechargeCallback(final Activity activity, 
            final String memId,final String rmb,
            final String payType, final String payCode) {
        
        if(!StringUtils.isNotEmpty(memId)) {
            Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
            return;
        }
        
        RechargeRequest.requestRechargePay(activity, memId, ""+rmb, payType, payCode, "1", new PayCallback() {

            @Override
            public void onSuccess(ApiResponse response) {
                String result = response.data;
                if (StringUtils.isNotEmpty(result)) {
                    try {
                        JSONObject object = new JSONObject(result);
                            String orderNo = "";
                            String payToken = "";
                            // Both keys are optional. A missing "a" or "b" leaves an empty order
                            // number or token, which is still passed on to startPayByType.
                            if (object.has("a")) {
                                orderNo = object.getString("a");
                            }
                            if (object.has("b")) {
                                payToken = object.getString("b");
                            }
                            // An empty rmb skips both branches, so only the dispatcher and the
                            // dialog dismissal run. Any positive amount, such as "0.01", goes to
                            // third-party payment tagged "PTB", so Alipay results return as
                            // message 101. An amount of "0" takes the no-cash branch.
                            if (StringUtils.isNotEmpty(rmb)) {
                                if (Float.parseFloat(rmb) > 0) {
                                    //选择.支付宝或微信支付的状态
                                    startPayByType(activity, payType,rmb,orderNo, payToken, "PTB");
                                } else {
                                    //选择平台币支付
                                    Intent intent = new Intent(
                                            activity,
                                            RechargeCallbackActivity.class);
                                    // Passes stat=true to the result screen, finishes the current
                                    // activity and then posts Counts(4) on the default EventBus
                                    // for its subscribers.
                                    intent.putExtra("stat", true);
                                    activity.startActivity(intent);
                                    activity.finish();
                                    EventBus.getDefault().post(new Counts(4));
                                }
                            }

                        ResultDispatcher.dispatch(activity, response.message, response);
                        DialogHelper.dismissLoading();
                    } catch (JSONException e) {
                        ResultDispatcher.dispatch(activity, response.message, response);
                        e.printStackTrace();
                        DialogHelper.dismissLoading();
                    }

                } else {
                    ResultDispatcher.dispatch(activity, response.message, response);
                }
                // dismissLoading runs again after every branch, so the dialog closes even when the
                // response carried no data.
                DialogHelper.dismissLoading();

            }

            @Override
            public void onFailure(ApiResponse response) {
                ResultDispatcher.dispatch(activity, response.message, response);
                DialogHelper.dismissLoading();
            }
        });

    }
    
    /**
     * 夺宝下单，需要三方支付时按支付方式发起支付
     */
    public static void startDuoBaoPurchase(final Activity activity,
            final String memId,final String db_id, final String rmb,
            final String payType, final String payCode,
            final String payPswd, final String accountPool) {
        // Same guard as the recharge path. The request carries db_id and the cash amount rmb along
        // with the pay type and code.
        if (!StringUtils.isNotEmpty(memId)) {
            Toast.makeText(activity, "mem_id is null", Toast.LENGTH_SHORT).show();
            return;
        }
        
        RechargeRequest.requestDuobaoPay(activity, memId, db_id,"" + rmb, payType, payCode,
                "1", new PayCallback() {

                    @Override
                    public void onSuccess(ApiResponse response) {
                        String result = response.data;
                        if (StringUtils.isNotEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String orderNo = "";
                                String payToken = "";
                                // Parsed like the recharge pay response: "a" is the order number
                                // and "b" the pay token, and each defaults to empty when absent.
                                if (object.has("a")) {
                                    orderNo = object.getString("a");
                                }
                                if (object.has("b")) {
                                    payToken = object.getString("b");
                                }
                                
                                if (StringUtils.isNotEmpty(rmb)) {
                                    // Positive cash goes to startPayByType tagged "DB", so Alipay
                                    // results arrive as message 102. Zero cash opens
                                    // MallDuoBaoCallBackActivity with stat=true and posts a
                                    // Caption event instead.
                                    if (Float.parseFloat(rmb) > 0) {
                                        //选择三方支付的状态
                                        startPayByType(activity, payType,rmb,orderNo, payToken, "DB");
                                        
                                    } else {
                                        //选择平台币支付
                                        Intent intent = new Intent(
                                                activity,
                                                MallDuoBaoCallBackActivity.class);
                                        intent.putExtra("stat", true);
                                        activity.startActivity(intent);
                                        activity.finish();
                                        EventBus.getDefault().post(new Caption());
                                    }
                                }

                                ResultDispatcher.dispatch(activity, response.message, response);
                                DialogHelper.dismissLoading();
                            } catch (JSONException e) {
                                ResultDispatcher.dispatch(activity, response.message, response);
                                e.printStackTrace();
                                DialogHelper.dismissLoading();
                            }

                        } else {
                            ResultDispatcher.dispatch(activity, response.message, response);

                        }
                        DialogHelper.dismissLoading();

                    }

                    @Override
                    public void onFailure(ApiResponse response) {
                        ResultDispatcher.dispatch(activity, response.message, response);
                        DialogHelper.dismissLoading();
                    }
                });
    }

    /**
     * 保存充值平台币的订单参数
     */
    private static void saveOrderDetail(String initId,
            String chargeMoney, String chargeMethod, String charge_1_p_r,
            int ptb_rmb, int p_R_Nums) {
        // Builds the string "initId,charge_ptb,charge_p_r,charge_r_p" and commits it under
        // "orderDetial", replacing any earlier summary. Example: chargeMoney "10", charge_1_p_r
        // "8", ptb_rmb 10, p_R_Nums 10 and chargeMethod "8" give charge_ptb 100 and charge_r_p 80.
        // The label is 微信支付+卡券兑换 because 10 ≠ 8.
        float chargeRmb = 0;
        int charge_ptb = 0;
        if (StringUtils.isNotEmpty(chargeMoney)) {
            chargeRmb = Float.parseFloat(chargeMoney);
            // The cast truncates chargeRmb before the multiply, so "10.5" with ptb_rmb 10 gives 10
            // × 10 = 100.
            charge_ptb = (int) chargeRmb * ptb_rmb;
        }
        String charge_p_r = "";
        int charge_r_p = 0;
        if (StringUtils.isNotEmpty(charge_1_p_r)) {
            float money = Float.parseFloat(charge_1_p_r);
            // Rounds to the nearest integer: money 1.25 with p_R_Nums 10 gives Math.round(12.5) =
            // 13.
            charge_r_p = Math.round(money * p_R_Nums);
            // A positive cash amount picks a payment label. Cash exactly equal to the full charge,
            // compared as floats, gives the plain label; anything else appends the voucher part.
            // Zero or negative cash gives the voucher-only label. A positive amount with a method
            // code other than "9", "3" or "8" leaves the label empty.
            if (money > 0) {
                if (chargeMethod.equals("9")) {// swiftPass
                    if (chargeRmb == money) {
                        charge_p_r = "支付宝支付";
                    } else {
                        charge_p_r = "支付宝支付+卡券兑换";
                    }
                } else if (chargeMethod.equals("3")) {// 支付宝
                    if (chargeRmb == money) {
                        charge_p_r = "支付宝支付";
                    } else {
                        charge_p_r = "支付宝支付+卡券兑换";
                    }
                } else if (chargeMethod.equals("8")) {// 微信支付
                    if (chargeRmb == money) {
                        charge_p_r = "微信支付";
                    } else {
                        charge_p_r = "微信支付+卡券兑换";
                    }
                }
            } else {
                charge_p_r = "卡券兑换";
            }
        }

        StringBuilder orderBuilder = new StringBuilder();
        orderBuilder.append(initId);
        orderBuilder.append(",");
        orderBuilder.append(charge_ptb);
        orderBuilder.append(",");
        orderBuilder.append(charge_p_r);
        orderBuilder.append(",");
        orderBuilder.append(charge_r_p);
        String detailStr  = orderBuilder.toString();
        MainApplication.preferenceHelper.setStringValueAndCommit("orderDetial", detailStr);
    }
    
    /**
     * 选择支付方式
     */
    public static void startPayByType(Activity activity,String payType ,String rmb,String orderNo,String payToken,String comeFrom) {
        // Only codes "9", "3" and "8" start a payment; any other code does nothing. rmb is only
        // tested for emptiness, and the Alipay branch starts even when it is empty. comeFrom is
        // used only by the Alipay path.
        if (payType.equals("9")) {// swiftPass
            if (StringUtils.isNotEmpty(rmb)) {
                startSwiftpassPay(activity, payToken);
            }
        } else if (payType.equals("3")) {// 支付宝 
            startAliPay(activity, comeFrom, payToken);
        } else if (payType.equals("8")) {// 微信支付
            if (StringUtils.isNotEmpty(rmb)) {
                startWechatPay(activity, payToken);
            }
        }
        
    }

    /**
     * 调用支付宝支付，结果通过 payHandler 回传
     */
    public static void startAliPay(Activity activity, final String source, final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its
        // result string is posted to payHandler instead of being handled here. Source "DB" maps to
        // message 102 and anything else to 101. The try only covers building and starting the
        // thread, not errors raised inside it.
        try {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(activity);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);
                    // 判断是那一种支付
                    if (source.equals("DB")) {
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 102;
                        payHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.obj = result;
                        msg.what = 101;
                        payHandler.sendMessage(msg);
                    }
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            Toast.makeText(activity, "请求支付失败！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Built with the no-argument Handler constructor when PayManager is first loaded. It is
     * therefore bound to the looper of the thread that loads the class, and results reach the
     * static receivers on that thread.
     */
    public static Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    String obj = (String) msg.obj;
                    // Message 101 goes to the recharge screen and 102 to the purchase detail
                    // screen; other codes are ignored.
                    RechargeActivity.handlePayResult(obj);
                    break;
                case 102:
                    String strInfo = (String) msg.obj;
                    MallDuoBaoDetialActivity.callback(strInfo);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 微信支付
     */
    private static void startWechatPay(Activity activity, String payToken) {
        // If WeChat is not installed, no request is built and only a toast is shown.
        if (!ResultDispatcher.isWeChatInstalled(activity)) {
            Toast.makeText(activity, "没有安装好微信，亲",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The server's pay token becomes the request's token id; the trade type and app id are
        // fixed for this path.
        com.switfpass.pay.a.c_2 payReq = new com.switfpass.pay.a.c_2();
        payReq.setTokenId(payToken);
        payReq.setTradeType(com.switfpass.pay.MainApplication.k);
        payReq.setAppId("YOUR_WECHAT_APP_ID");
        PayPlugin.b(activity, payReq);
    }

    /**
     * 威富通支付
     */
    private static void startSwiftpassPay(Activity activity, String payToken) {

        // Same request as the WeChat path, but with another trade type constant, no app id and no
        // install check, and it goes to a different PayPlugin entry point.
        com.switfpass.pay.a.c_2 payReq = new com.switfpass.pay.a.c_2();
        payReq.setTokenId(payToken);
        payReq.setTradeType(com.switfpass.pay.MainApplication.v);
        PayPlugin.c(activity, payReq);
    }

}
