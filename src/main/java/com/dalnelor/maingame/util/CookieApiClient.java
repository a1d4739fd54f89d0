/*
 * Sends asynchronous GET and POST requests like ApiClient through its own shared AsyncHttpClient,
 * but passes the session as a Cookie header set directly on that client instead of a stored
 * cookie. execute checks connectivity, copies the parameter map, installs a persistent cookie
 * store, refreshes the header and then dispatches.
 */
package com.dalnelor.maingame.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.dalnelor.maingame.utilnet.AccountUtils;

import java.util.Map;

public class CookieApiClient {
	
	public enum HttpMethod {
		GET, POST
	}
	
	public enum ResponseType {
		Text, Json
	}
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static CookieApiClient instance;
	
	static {
		client.setTimeout(10000);
	}
	
	private CookieApiClient() {}
	
	public void get(Context context, String url, AsyncHttpResponseHandler handler) {
		execute(context, url, null, handler, HttpMethod.GET);
	}
	
	public void get(Context context, String url, Map params, AsyncHttpResponseHandler handler) {
		execute(context, url, params, handler, HttpMethod.GET);
	}
	
	public void post(Context context, String url, AsyncHttpResponseHandler handler) {
		execute(context, url, null, handler, HttpMethod.POST);
	}
	
	public void post(Context context, String url, Map params, AsyncHttpResponseHandler handler) {
		execute(context, url, params, handler, HttpMethod.POST);
	}
	
	/**
	 * Posts without the connectivity check or a header refresh, reusing whatever Cookie header the
	 * last get or post set.
	 */
	public void send(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}
	
	/**
	 * Lazily builds one shared instance; the second check inside the lock keeps concurrent first
	 * calls from each making one.
	 */
	public static CookieApiClient getInstance(Context context) {
		if (instance == null) {
			synchronized (CookieApiClient.class) {
				if (instance == null) {
					instance = new CookieApiClient();
				}
			}
		}
		return instance;
	}
	
	private void execute(Context context, String url, Map<String, String> params, AsyncHttpResponseHandler handler, HttpMethod method) {
		
		if(!NetworkUtils.isNetworkAvailable(context)) {
			handler.sendFailureMessage(40, null, "暂无网络".getBytes(), null);
		} else {
			final RequestParams requestParams = new RequestParams();
			if (params != null && params.size() > 0) {
				for (String key : params.keySet()) {
					requestParams.put(key, params.get(key));
				}
			}
			PersistentCookieStore cookieStore = new PersistentCookieStore(context);
			client.setCookieStore(cookieStore);

			// Runs on every get and post, so the header holds the session id current at that call.
			addSessionHeader(context);
			switch (method) {
				case GET:
					client.get(context, url, requestParams, handler);
					break;
				case POST:
					client.post(context, url, requestParams, handler);
					break;
				default:
					break;
			}
		}

	}
	
	/**
	 * When StringUtils.isNotEmpty rejects the session id, a fixed default value is sent in its
	 * place. The header lives on the shared client, so send and every later request carry it too.
	 */
	public static void addSessionHeader(Context context) {
		String cookieValue = AccountUtils.getSessionId();
		if(!StringUtils.isNotEmpty(cookieValue)){
			cookieValue = "YOUR_DEFAULT_SESSION_ID";
		}
		client.addHeader("Cookie", "HUOSHUID="+cookieValue);
		AppLog.logInfo("HUOSHUID = ", "***");
	}

}
