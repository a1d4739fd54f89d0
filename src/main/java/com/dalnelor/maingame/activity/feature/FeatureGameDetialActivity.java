/*
 * Shows one topic's article. The FeatureBean passed in the intent supplies the title and the HTML
 * body, which is wrapped in htmlHead and htmlTail and loaded into a WebView, with a DetailFragment
 * added below it. onCreate runs findById, which registers with EventBus, creates the loading
 * dialog and sets the WebView client. It then runs inItView, which configures the WebView, shows
 * the dialog and loads the page; the client dismisses the dialog when the page finishes or fails.
 * Download events from EventBus either update the title's download count or pass a fresh task map
 * to the fragment's adapter and redraw it. The bean is also saved with, and restored from, the
 * instance state under the key "featureBean".
 */
package com.dalnelor.maingame.activity.feature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.api.DownloadHelper;
import com.dalnelor.maingame.bean.FeatureBean;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.toolviews.FullScreenDialog;
import com.dalnelor.maingame.util.ApiUrls;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功能描述：专题游戏详情页
 */

public class FeatureGameDetialActivity extends BaseActivity implements View.OnClickListener,ViewInitializer {
	private RelativeLayout titleLeft;
	private ImageView titleRightImage;
	private TextView titleName;
	private TextView downNum;
	private WebView webView;
	private ImageView featureImage;
	private ScrollView scrollView;
	private FullScreenDialog loadingDialog;
	private FeatureBean featureBean;
	private DetailFragment detailFragment;
	/**
	 * Empty when htmlHead is initialized, so the head is first built with an empty title element.
	 */
	private String pageTitle = "";
	/**
	 * The icon and stylesheet links are absolute URLs on ApiUrls.APP_BASE_URL, so they resolve
	 * even though loadDataWithBaseURL gets a null base URL.
	 */
	private String htmlHead = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0,user-scalable=no\"><title>" + pageTitle + "</title><meta name=\"keywords\" content=\"\"/><meta name=\"description\" content=\"\"/><meta name=\"wap-font-scale\" content=\"no\" /><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"viewport\" content=\"width=device; user-scalable=0;\" /><link rel=\"shortcut icon\" href=\"" + ApiUrls.APP_BASE_URL + "favicon.ico\"><link rel=\"stylesheet\" href=\"" + ApiUrls.APP_BASE_URL + "css/main/normalize.min.css\"><link rel=\"stylesheet\" href=\"" + ApiUrls.APP_BASE_URL + "css/main/index.css\"></head><body><div class=\"page\"><div class=\"page-content bg-white\"><!--.article-content--><div class=\"article-content\"><div class=\"article-data\">";
	/**
	 * Closes the four div elements and the body opened by htmlHead, then appends a script.
	 */
	private String htmlTail = "</div></div></div></div></body> </html><script type=\"text/javascript\">document.write(unescape(\"%3Cscript src='/stat.html%3Fref%3D\" + (document.referrer == null?\"\":escape(document.referrer)) + \"' type='text/javascript'%3E%3C/script%3E\"));</script>";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_detial);
		findById();
		inItView();
		inItData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			// Restoring runs after onCreate, so a saved bean replaces the one inItView read from
			// the intent, while the page already built from the intent stays as it is. Any failure
			// here is ignored.
			this.featureBean = (FeatureBean) savedInstanceState.getSerializable("featureBean");
		}catch (Exception e){}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the lowercase key "featureBean", while the intent extra uses "FeatureBean".
		outState.putSerializable("featureBean",this.featureBean);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void findById() {
		EventBus.getDefault().register(this);
		loadingDialog = new FullScreenDialog(this, R.layout.dialog_full,R.style.progressBar_dialog);
		titleLeft = findViewById(R.id.title_left_linear);
		titleRightImage = findViewById(R.id.title_right_imgview);
		titleRightImage.setVisibility(View.VISIBLE);
		titleName = findViewById(R.id.title_name);
		featureImage = findViewById(R.id.game_feature_img);
		downNum = findViewById(R.id.down_num);  //下载数目
		scrollView = findViewById(R.id.sv);
		webView = findViewById(R.id.featur_detial_game_webview);
		titleLeft.setOnClickListener(this);
		titleRightImage.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {{
				super.onPageFinished(view, url);
				// The dialog is dismissed once loading ends, whether the page finished or an error
				// was received.
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				if(loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}
	@Override
	public void inItView() {
		setTitleDownNum(downNum);
		// Scrolls the outer ScrollView to the top before the content is set.
		scrollView.smoothScrollTo(0,0);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setAllowFileAccess(false);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocusFromTouch();
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		webView.setHorizontalScrollbarOverlay(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// JavaScript is on for the page content, while file access and windows opened by script
		// are turned off above.
		webView.getSettings().setJavaScriptEnabled(true);
		this.featureBean = (FeatureBean) getIntent().getSerializableExtra("FeatureBean");
		// With no bean, the title, the WebView and the loading dialog are left untouched, but the
		// DetailFragment is still added.
		if(featureBean != null) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			pageTitle = featureBean.getTitle();
			titleName.setText(pageTitle);
			// htmlHead was built before the title was known
			String content = htmlHead.replace("<title></title>", "<title>" + pageTitle + "</title>") + featureBean.getContent() + htmlTail;
			// With a null base URL and a null history URL, the string loads as a standalone
			// document decoded as UTF-8.
			webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
		addDetailFragment();
	}

	public void addDetailFragment(){
		FragmentManager manager=getSupportFragmentManager();
		FragmentTransaction transaction=manager.beginTransaction();
		detailFragment = new DetailFragment();
		// Tagged with the class name; each call adds a new DetailFragment into fragmentlayout and
		// stores it in the field.
		transaction.add(R.id.fragmentlayout, detailFragment,DetailFragment.class.getName());
		transaction.commit();
	}

	@Override
	public void inItData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_left_linear:
				finish();
				break;
			case R.id.title_right_imgview: {
				Intent downLoadIntent = new Intent(FeatureGameDetialActivity.this,DownloadActivity.class);
				startActivity(downLoadIntent);
			}break;
			default:break;
		}

	}

	public void refreshDownloadStatus(Context context)
	{
		List<DownloadTask> tasks =
				DownloadHelper.getInstance().getAllTasks(context);
		// DownloadHelper turns the task list into a String-keyed map, which goes to the fragment's
		// adapter; nothing is passed while the fragment or its adapter is still null.
		Map<String, DownloadTask> downloadMap = DownloadHelper.getInstance().buildTaskMap(tasks);
		if (this.detailFragment != null&&this.detailFragment.adapter!=null)
		{
			this.detailFragment.adapter.setDownloadTasks(downloadMap);
		}
	}
	@Subscribe
	public void onDownloadEvent(TypeCodes codes) {
		// Type 1 only updates the badge count. Types 2, 3 and 4 take the same path: they refresh
		// the task map and then redraw the adapter.
		if(codes.getTypeValue() == 1) {
			setTitleDownNum(downNum);
		}else if(codes.getTypeValue() == 2) {
			refreshDownloadStatus(this);
			if (this.detailFragment != null&&this.detailFragment.adapter!=null)
			{
				detailFragment.adapter.notifyDataSetChanged();
			}

		}else if(codes.getTypeValue() == 3||codes.getTypeValue() == 4) {
			refreshDownloadStatus(this);
			if (this.detailFragment != null&&this.detailFragment.adapter!=null)
			{
				detailFragment.adapter.notifyDataSetChanged();
			}
		}
	}

}
