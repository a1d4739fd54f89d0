/*
 * Stand-in for the Alipay SDK (alipaySdk, com.alipay.sdk.app.PayTask), used because that SDK isn't
 * served by any registry. It is billing, so it answers unpaid: pay() returns resultStatus 6001 (the
 * user cancelled). Only a test may make it answer paid (9000), through setPaidForTest.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean paidForTest = false;

    /**
     * The activity is ignored here, while Alipay's PayTask uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: true makes every later pay() answer 9000 (paid). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * The result string as Alipay returns it: resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
