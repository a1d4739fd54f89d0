/*
 * Hosts an MFWebView for a snatch product page, taking its URL from the "link" extra and its title
 * from the "title" extra. Before loading, every WebView cookie is cleared and a single HUOSHUID
 * session cookie is set for the link. Page scripts reach PayJsBridge under the name "DUOBAOJS". A
 * payment result arrives either through the static callback, which parses a status code and hands
 * off to a main-looper handler, or through onActivityResult with a "resultCode" extra. Both paths
 * open MallDuoBaoCallBackActivity with "stat" set to true, finish this page and post Counts(4);
 * closing the page posts a Marker event.
 */
package com.dalnelor.maingame.activity.gamemall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnelor.maingame.R;
import com.dalnelor.maingame.activity.BaseActivity;
import com.dalnelor.maingame.activity.ViewInitializer;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Marker;
import com.dalnelor.maingame.browser.MFWebView;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.utilnet.AccountUtils;
import org.greenrobot.eventbus.EventBus;

public class MallDuoBaoDetialActivity extends BaseActivity implements View.OnClickListener,ViewInitializer{

    /**
     * Holds the most recently created instance so the static handler and callback can reach it; it
     * is set in onCreate and never cleared.
     */
    private static Activity instance;

    private RelativeLayout backLayout;
    private TextView titleText;
    private MFWebView webView;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_duobao_detial);
        instance = this;
        findById();
        inItView();
        inItData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new Marker());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Left empty: the views are bound in inItView instead, so inItData must run after inItView.
     */
    @Override
    public void findById() {
    }

    @Override
    public void inItView() {
        backLayout = findViewById(R.id.title_left_linear);
        titleText = findViewById(R.id.title_name);
        progressBar = findViewById(R.id.mProgressBar);
        webView = findViewById(R.id.mWebView);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void inItData() {
        // The bridge and client are installed before loadUrl, so they are already in place for the
        // first page.
        initWebView();
        String link = getIntent().getStringExtra("link");
        String title = getIntent().getStringExtra("title");
        if(StringUtils.isNotEmpty(title)){
            titleText.setText(title);
        }else{
            titleText.setText("商品详情");
        }
        syncCookie(this,link);
        webView.loadUrl(link);
    }

    public void initWebView(){
        webView.setProgressBar(progressBar);
        // Page scripts call the bridge through this exact name, so renaming it breaks the page's
        // calls.
        webView.addJavascriptInterface(new PayJsBridge(this),"DUOBAOJS");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_left_linear:
                // Back walks the WebView history first and finishes only when there is no page
                // left to go back to.
                if(webView.canGoBack()){
                    webView.goBack();
                }else{
                    finish();
                }
                break;
        }
    }

    /**
     * removeAllCookie clears the whole app WebView cookie store, not only the link's host. A
     * single session cookie with the id from AccountUtils is then set for the link. Any exception
     * is printed, and loading continues without the cookie.
     */
    public void syncCookie(Context context, String link) {
        try{
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);
            String cookie = "HUOSHUID =" + AccountUtils.getSessionId() + "; " +
                    "domain=.portal.example; " +
                    "path=/";
            cookieManager.setCookie(link, cookie);
            cookieManager.getCookie(link);
            CookieSyncManager.getInstance().sync();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * initialises the class. Message 101 opens the success screen through the static instance,
     * finishes that instance and posts Counts(4).
     */
    private static Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                     Intent intent = new Intent(instance, MallDuoBaoCallBackActivity.class);
                     intent.putExtra("stat", true);
                     instance.startActivity(intent);
                     instance.finish();
                     EventBus.getDefault().post(new Counts(4));
            }
        }
    };


    /**
     * The input parts are separated by ';', and each value is taken between the first '{' and the
     * last '}'. For example, "{9000};{ok}" gives arr[0] = "{9000}" and num = 9000. The input needs
     * at least two parts and a numeric first value, or this throws.
     */
    public static void callback (String jsonString) {
        int num = 0;
        if(jsonString != null){
            String[] arr = jsonString.split(";");
            // parts are separated by ';' and carry their value in braces; the first one is the status code
            num = Integer.parseInt(arr[0].substring(arr[0].indexOf("{") + 1,arr[0].lastIndexOf("}")));
            arr[1].substring(arr[1].indexOf("{") + 1,arr[1].lastIndexOf("}"));
            if(num == 9000){
                //返回成功
                Message msg = new Message();
                msg.what =101;
                callbackHandler.sendMessage(msg);
            }else{
                Toast.makeText(instance, "支付失败", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result without data finishes this page, whatever the request or result code.
        if(data == null){
            finish();
        }else{
            // Only "success", in any letter case, opens the success screen; any other value keeps
            // this page open.
            String str = data.getExtras().getString("resultCode");
            if(!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")){
                Intent intent = new Intent(instance, MallDuoBaoCallBackActivity.class);
                intent.putExtra("stat", true);
                startActivity(intent);
                finish();
                EventBus.getDefault().post(new Counts(4));
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
