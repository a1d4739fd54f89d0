/*
 * A WebView that enables JavaScript and DOM storage, changes its cache mode with network
 * availability, and lets page scripts call the app through a JsBridge registered as "maingame".
 * The bridge's results return as JsCallEvents on the shared EventBus. onJsCall turns each event
 * into a javascript: URL naming the page function and loads it on the main thread. destroy
 * unregisters the view from the bus; registration happens during construction.
 */
package com.dalnelor.maingame.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dalnelor.maingame.util.NetworkUtils;

import org.greenrobot.eventbus.Subscribe;

/**
 * Description:自定义WebView
 * 通过事件回调页面中的js函数
 */
public class MFWebView extends WebView {

    private String TAG = "MFWebView";

    private static final String APP_CACHE_DIR = "/webcache";

    /**
     * EventBus delivers each event on the thread that posted it, which may not be the UI thread,
     * so loadUrl is routed through this main-looper handler.
     */
    private Handler mainHandler;

    public MFWebView(Context context) {
        super(context);
        mainHandler = new Handler(Looper.getMainLooper());
        // Skips setup in the layout editor preview, so the preview does not touch network state,
        // the EventBus or the files directory.
        if(!isInEditMode()) {
            initWebView();
        }
    }

    public MFWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mainHandler = new Handler(Looper.getMainLooper());
        if(!isInEditMode()) {
            initWebView();
        }
    }

    public MFWebView(Context context, AttributeSet attributeSet,int defStyle) {
        super(context, attributeSet, defStyle);
        mainHandler = new Handler(Looper.getMainLooper());
        if(!isInEditMode()) {
            initWebView();
        }
    }

    /**
     * Installs a new WebChromeClient, replacing any client set earlier.
     */
    public void setProgressBar(ProgressBar progressBar) {
        setWebChromeClient(new ProgressWebChromeClient(progressBar));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings webSettings = getSettings();

        webSettings.setLoadWithOverviewMode(true);

        /** 支持javascript */
        webSettings.setJavaScriptEnabled(true);

        /***
         * 判断当前是否有网络
         * 如果有网络，使用默认缓存模式
         * 如果没有网络，优先使用缓存
         */
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            setNetworkAvailable(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            setNetworkAvailable(false);
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //缓存模式
        }

        /** 开启DOM存储 */
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true); //H5的数据库开启
        /** 设置应用缓存路径并开启应用缓存 */
        webSettings.setAppCachePath(getContext().getFilesDir().getAbsolutePath()+APP_CACHE_DIR);
        webSettings.setAppCacheEnabled(true);

        setWebViewClient(new MFWebViewClient());

        /***
         * 监听网络状态
         * 网络状态发生改变时调整WebView的缓存模式
         */
        NetworkUtils.addNetworkStateListener(new NetworkUtils.NetworkStateListener() {
            @Override
            public void onNetworkStateChanged(boolean networkAvailable) {
                if (networkAvailable) {
                    setNetworkAvailable(true);
                    getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                } else {
                    setNetworkAvailable(false);
                    getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //缓存模式
                }
            }
        });

        /** 注册供js调用的接口对象 */
        addJavascriptInterface(new JsBridge(getContext()),"maingame");
        // All MFWebView instances share this bus, so every live instance receives every
        // JsCallEvent, whichever bridge posted it.
        EventBusHolder.getInstance().register(this);
    }

    @Override
    public void destroy() {
        // Unregistering before super.destroy stops later events from loading scripts into a
        // destroyed view.
        EventBusHolder.getInstance().unregister(this);
        super.destroy();
    }

    @Subscribe
    public void onJsCall(final JsCallEvent result) {
        // For example, name "onDone" with data it's gives javascript:onDone('it\'s'). Null data
        // becomes 'null', which is a string and not JS null.
        final String script = String.format("javascript:%s('%s');",result.getName(),escapeJsString(result.getData()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadUrl(script);
            }
        });
    }

    /** 转义数据，使其在js单引号字符串中保持原值 */
    private static String escapeJsString(String data) {
        // Inside the surrounding quotes this becomes the text null.
        if (data == null) {
            return "null";
        }
        // Backslashes are escaped first, so the backslashes added by later replacements are not
        // doubled. Line breaks and the U+2028 and U+2029 separators are escaped because they would
        // end a JS string literal.
        return data.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

}
