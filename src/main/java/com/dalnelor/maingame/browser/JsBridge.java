/*
 * Exposes ajax, toast and clearCache to page JavaScript; MFWebView registers it under the name
 * "maingame". ajax takes a JSON string describing a request and performs it with AsyncHttpClient.
 * It reports back by posting JsCallEvents named after the JS functions given in the request, which
 * MFWebView receives over EventBusHolder and calls in the page. GET responses can be saved in
 * HttpCacheStore and replayed when a later identical request fails.
 */
package com.dalnelor.maingame.browser;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dalnelor.maingame.util.ToastUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:提供给js调用的接口对象
 */
public class JsBridge {

    private Context context;

    public JsBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void ajax(String params) {
        // Invalid JSON leaves json null, so the call does nothing and sends no callback.
        JSONObject json = null;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(json != null) {
            /** 获取参数 */
            boolean isCache = false;
            // Each key is read in its own try block, so a missing key only leaves its default:
            // false for cache, and null for the strings and for data.
            try {
                isCache = json.getBoolean("cache");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Copied into final locals so the anonymous response handler can capture them.
            final boolean cacheEnabled = isCache;

            String url = null;
            try {
                url = json.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String requestUrl = url;

            String type = null;
            try {
                type = json.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String requestType = type;

            org.json.JSONObject data = null;
            try {
                data = json.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String beforeSend = null;
            try {
                beforeSend = json.getString("beforeSend");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String success = null;
            try {
                success = json.getString("success");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String successEvent = success;

            String error = null;
            try {
                error = json.getString("error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String errorEvent = error;

            String complete = null;
            try {
                complete = json.getString("complete");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String completeEvent = complete;

            com.loopj.android.http.AsyncHttpClient httpClient = new com.loopj.android.http.AsyncHttpClient();

            /** 将data中的键值对转为请求参数 */
            com.loopj.android.http.RequestParams requestParams = null;
            if(data != null) {
                // Every value in data is converted with getString, so numbers, booleans and nested
                // objects are sent in their string form.
                requestParams = new com.loopj.android.http.RequestParams();
                Iterator<String> keys = data.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    try {
                        requestParams.put(key, data.getString(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            /** 缓存以url和请求参数为键 */
            final String cacheKey = com.loopj.android.http.AsyncHttpClient.getUrlWithQueryString(false, requestUrl, requestParams);

            com.loopj.android.http.TextHttpResponseHandler responseHandler = new com.loopj.android.http.TextHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, org.apache.http.Header[] headers, String response) {
                    // Only GET responses are cached, and only when the request set cache to true;
                    // the same test guards reading from the cache in onFailure.
                    if(cacheEnabled && "GET".equalsIgnoreCase(requestType)) {
                        //保存缓存
                        HttpCacheStore.getInstance(context).save(cacheKey,response);
                    }
                    // The success event is posted before complete. complete carries null, which
                    // MFWebView passes to the page as the string "null".
                    EventBusHolder.getInstance().post(new JsCallEvent(successEvent, response));
                    EventBusHolder.getInstance().post(new JsCallEvent(completeEvent, null));
                }

                @Override
                public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable error) {
                    // When a cached copy exists, a failed GET is answered through the success
                    // callback, so the page sees cached data as a normal result. Otherwise the
                    // error's toString goes to the error callback.
                    if(cacheEnabled && "GET".equalsIgnoreCase(requestType) && HttpCacheStore.getInstance(context).hasUrl(cacheKey)) {
                        //读取缓存
                        String response = HttpCacheStore.getInstance(context).getResponse(cacheKey);
                        EventBusHolder.getInstance().post(new JsCallEvent(successEvent, response));
                        EventBusHolder.getInstance().post(new JsCallEvent(completeEvent, null));
                    } else {
                        EventBusHolder.getInstance().post(new JsCallEvent(errorEvent, error.toString()));
                        EventBusHolder.getInstance().post(new JsCallEvent(completeEvent, null));
                    }
                }
            };
            // Posted before the request starts. MFWebView runs the script through the main-thread
            // handler, so the page's beforeSend may execute after the request is already under
            // way.
            if(beforeSend != null) {
                EventBusHolder.getInstance().post(new JsCallEvent(beforeSend, null));
            }
            // type is matched case-insensitively. Any other value, including a missing type, shows
            // an error toast and posts no event, so the page's complete callback never runs.
            if("get".equalsIgnoreCase(type)){
                httpClient.get(context,url,requestParams,responseHandler);
            } else if("post".equalsIgnoreCase(type)){
                httpClient.post(context,url,requestParams,responseHandler);
            } else {
                ToastUtil.getInstance().show(context, "[ERROR]不支持的类型:ajax.type=" + type, null);
            }
        }
    }

    @JavascriptInterface
    public void toast(String msg) {
        ToastUtil.getInstance().show(context,msg,null);
    }

    @JavascriptInterface
    public void clearCache() {
        // Deletes every cached response, for all URLs.
        HttpCacheStore.getInstance(context).clear();
    }

}
