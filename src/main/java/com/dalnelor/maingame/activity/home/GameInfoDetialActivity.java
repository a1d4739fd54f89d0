/*
 * Shows one news article in an in-app web view. The intent's "link" extra is loaded with
 * JavaScript enabled, the "title" extra fills the title bar, and the progress bar from the layout
 * is handed to the web view.
 */
package com.dalnelor.maingame.activity.home;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.browser.MFWebView;
import com.dalnelor.maingame.util.AppLog;

/**
 * 新闻资讯
 *
 */
public class GameInfoDetialActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppLog.logDebug(logTag, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		titleLeftLayout = findViewById(R.id.title_left_linear);
		ProgressBar progressBar = findViewById(R.id.mProgressBar);
		titleLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleName = findViewById(R.id.title_name);
		if (getIntent().getStringExtra("title") != null) {
			titleName.setText(getIntent().getStringExtra("title"));
		} else {
			// Without a title extra, the title is left blank.
			titleName.setText("");
		}
		
		webView = findViewById(R.id.mWebView);
		// JavaScript is turned on before the article loads, so scripts on the article page can
		// run.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setProgressBar(progressBar);
		String url = getIntent().getStringExtra("link");
		webView.loadUrl(url);
	}
	private String logTag = "WebActivity";
	private RelativeLayout titleLeftLayout;
	private TextView titleName;
	private MFWebView webView;
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		AppLog.logDebug(logTag, "onDestroy");
		super.onDestroy();
		// The web view is destroyed when the screen is destroyed, so it is released along with the
		// activity.
		webView.destroy();
	}
}
