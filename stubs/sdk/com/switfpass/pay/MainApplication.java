/*
 * Stand-in for the SwiftPass (威富通) payment SDK, com.switfpass.pay, under the names the app calls
 * (RequestMsg is com.switfpass.pay.a.c_2, PayPlugin.b is the WeChat app pay, PayPlugin.c the other
 * pay type, MainApplication.k and .v the two trade types). Used because that SDK isn't served by any
 * registry. It is billing, so it answers unpaid: the result activity hands back resultCode "fail".
 * Only a test may make it answer "success", through PayPlugin.setPaidForTest.
 */
package com.switfpass.pay;

public class MainApplication {
    /** Trade type of a WeChat in-app payment. */
    public static final String k = "pay.weixin.app";
    /** Trade type of the wap/H5 payment. */
    public static final String v = "pay.weixin.wappay";
}
