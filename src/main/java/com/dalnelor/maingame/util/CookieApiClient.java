package com.dalnelor.maingame.util;

import android.content.Context;

import com.b.a.a.a_2;
import com.b.a.a.aa;
import com.b.a.a.c_2;
import com.b.a.a.w;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.utilnet.NetworkChecker;

import java.util.Map;

public class CookieApiClient {
	
	public enum HttpMethod {
		GET, POST
	}
	
	public enum ResponseType {
		Text, Json
	}
	
	private static a_2 client = new a_2();
	private static CookieApiClient instance;
	
	static {
		client.c(10000);
	}
	
	private CookieApiClient() {}
	
	public void get(Context context, String url, c_2 handler) {
		execute(context, url, null, handler, HttpMethod.GET);
	}
	
	public void get(Context context, String url, Map params, c_2 handler) {
		execute(context, url, params, handler, HttpMethod.GET);
	}
	
	public void post(Context context, String url, c_2 handler) {
		execute(context, url, null, handler, HttpMethod.POST);
	}
	
	public void post(Context context, String url, Map params, c_2 handler) {
		execute(context, url, params, handler, HttpMethod.POST);
	}
	
	public void send(Context context, String url, aa params, c_2 handler) {
		client.c(context, url, params, handler);
	}
	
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
	
	private void execute(Context context, String url, Map<String, String> params, c_2 handler, HttpMethod method) {
		
		if(!NetworkChecker.isNetworkAvailable(context)) {
			handler.b(40, null, "暂无网络".getBytes(), null);
		} else {
			final aa requestParams = new aa();
			if (params != null && params.size() > 0) {
				for (String key : params.keySet()) {
					requestParams.put(key, params.get(key));
				}
			}
			w cookieStore = new w(context);
			client.a(cookieStore);

			addSessionHeader(context);
			switch (method) {
				case GET:
					client.b(context, url, requestParams, handler);
					break;
				case POST:
					client.c(context, url, requestParams, handler);
					break;
				default:
					break;
			}
		}

	}
	
	public static void addSessionHeader(Context context) {
		String cookieValue = AccountUtils.getSessionId();
		if(!StringUtils.isNotEmpty(cookieValue)){
			cookieValue = "YOUR_DEFAULT_SESSION_ID";
		}
		client.a("Cookie", "HUOSHUID="+cookieValue);
		AppLog.logInfo("HUOSHUID = ", "***");
	}

}
