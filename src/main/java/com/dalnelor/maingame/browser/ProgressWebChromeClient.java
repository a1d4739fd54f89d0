/*
 * Shows page load progress, from 0 to 100, on a ProgressBar.
 */
package com.dalnelor.maingame.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Description:WebChromeClient
 */
public class ProgressWebChromeClient extends WebChromeClient {

    private String TAG = "MFWebChromeClient";

    private ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
        progressBar.setProgress(progress);
        // At 100 the bar is hidden. Any lower value, such as when the next page starts loading,
        // shows it again.
        if(progress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

}
