/*
 * Stand-in for the SwiftPass (威富通) payment SDK, com.switfpass.pay, under the names the app calls
 * (RequestMsg is com.switfpass.pay.a.c_2, PayPlugin.b is the WeChat app pay, PayPlugin.c the other
 * pay type, MainApplication.k and .v the two trade types). Used because that SDK isn't served by any
 * registry. It is billing, so it answers unpaid: the result activity hands back resultCode "fail".
 * Only a test may make it answer "success", through PayPlugin.setPaidForTest.
 */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.a.c_2;

public class PayPlugin {

    public static final int REQUEST_CODE = 0x5350;

    static boolean paidForTest = false;

    /** For tests only: true makes every later payment answer "success". */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** WeChat in-app payment (trade type MainApplication.k). */
    public static void b(Activity activity, c_2 msg) {
        start(activity, msg, MainApplication.k);
    }

    /** The other payment (trade type MainApplication.v). */
    public static void c(Activity activity, c_2 msg) {
        start(activity, msg, MainApplication.v);
    }

    private static void start(Activity activity, c_2 msg, String tradeType) {
        Intent intent = new Intent(activity, PayResultActivity.class);
        intent.putExtra("tokenId", msg.getTokenId());
        intent.putExtra("tradeType", tradeType);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
