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
import android.os.Bundle;

/**
 * The payment screen: it hands back the extra "resultCode", "fail" unless a test set paid.
 * Declared in the app's manifest.
 */
public class PayResultActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("resultCode", PayPlugin.paidForTest ? "success" : "fail");
        data.putExtra("tokenId", getIntent().getStringExtra("tokenId"));
        setResult(RESULT_OK, data);
        finish();
    }
}
