/*
 * Keeps every link inside the same WebView: shouldOverrideUrlLoading loads the URL itself and
 * returns true, so the system does not handle the navigation.
 */
package com.dalnelor.maingame.browser;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Description:WebViewClient
 * 页面内的链接继续在当前WebView中打开
 */
public class MFWebViewClient extends WebViewClient {

    private String TAG = "MFWebViewClient";

    public MFWebViewClient() {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

}
