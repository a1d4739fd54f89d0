/*
 * Builds an HttpClient matched to the current connection. When offline it returns null and posts a
 * toast. When the active network's extra info matches one of three fixed names, the client is
 * routed through a fixed proxy; otherwise a default client is used. Both clients get 30-second
 * connect and read timeouts, and callers must handle a null return.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 根据网络状态和运营商Wap代理配置创建HttpClient实例。
 */
public class HttpClientFactory {

    public static HttpClient createHttpClient(final Context context) {
        // Stays null on the offline branch.
        HttpClient httpClient = null;
        if (!isNetworkAvailable(context)) {
            // The Toast is shown on the main thread, so any calling thread gets its null at once.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5\u5f53\u524d\u7f51\u7edc\u72b6\u6001\uff01",
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if (isWapProxy(context)) {
            HttpParams params = new BasicHttpParams();
            // Waits 30000 ms to connect and 30000 ms for data.
            HttpConnectionParams.setConnectionTimeout(params, 30000);
            HttpConnectionParams.setSoTimeout(params, 30000);
            // Sets a 102400-byte (100 KiB) socket buffer, and redirects are followed.
            HttpConnectionParams.setSocketBufferSize(params, 102400);
            HttpClientParams.setRedirecting(params, true);
            HttpHost proxy = new HttpHost("10.0.0.172", 80);
            // Set as DEFAULT_PROXY, so every request from this client goes to that host on port 80
            // instead of the target directly.
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            httpClient = new DefaultHttpClient(params);
        } else {
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // These are the same 30 s limits as the proxy branch, set here as parameters of the
            // default client.
            params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        }
        return httpClient;
    }

    /**
     * Returns true only when an active network exists, is connected or connecting, and reports
     * itself available. A missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo activeNetInfo = connMgr.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                    return activeNetInfo.isAvailable();
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Compares the active network's extra info, ignoring case, with three fixed names; no extra
     * info means no proxy. It is called only after isNetworkAvailable has returned true.
     */
    private static boolean isWapProxy(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        String extraInfo = cm.getActiveNetworkInfo().getExtraInfo();
        if (extraInfo == null) {
            return false;
        }
        return "cmwap".equalsIgnoreCase(extraInfo)
                || "3gwap".equalsIgnoreCase(extraInfo)
                || "uniwap".equalsIgnoreCase(extraInfo);
    }
}
