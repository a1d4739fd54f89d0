/*
 * Shows a single web page whose address and heading come from the starting Intent's link and title
 * extras. onCreate runs the ViewInitializer steps in order: findById binds the views and the back
 * button, inItView sets the heading and hands the progress bar to the web view, and inItData loads
 * the page.
 */
package com.dalnelor.maingame.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.browser.MFWebView;
import com.dalnelor.maingame.util.StringUtils;

/**
 * 公共网页（注册协议、关于我们等），extras: link, title
 */
public class PublicWebActivity extends BaseActivity implements View.OnClickListener, ViewInitializer {

    private RelativeLayout titleLeftLayout;
    private TextView titleName;
    private ProgressBar progressBar;
    private MFWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web);
        findById();
        // Must follow findById, since inItView uses the views it assigns.
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    public void findById() {
        titleLeftLayout = findViewById(R.id.title_left_linear);
        titleName = findViewById(R.id.title_name);
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.mWebView);
        titleLeftLayout.setOnClickListener(this);
    }

    @Override
    public void inItView() {
        String title = getIntent().getStringExtra("title");
        if (StringUtils.isNotEmpty(title)) {
            titleName.setText(title);
        } else {
            // A missing or empty title clears the heading rather than leaving the layout's text in
            // place.
            titleName.setText("");
        }
        webView.setProgressBar(progressBar);
    }

    @Override
    public void inItData() {
        String link = getIntent().getStringExtra("link");
        // Without a link nothing is loaded and the page stays blank.
        if (StringUtils.isNotEmpty(link)) {
            webView.loadUrl(link);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_linear:
                // Back walks the web history first and closes the activity only when no history is
                // left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
