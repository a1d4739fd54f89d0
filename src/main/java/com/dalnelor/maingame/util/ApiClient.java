package com.dalnelor.maingame.util;

import android.content.Context;
import android.text.TextUtils;

import com.b.a.a.a_2;
import com.b.a.a.aa;
import com.b.a.a.c_2;
import com.b.a.a.w;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.utilnet.AccountUtils;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class ApiClient {
	
	public enum HttpMethod {
		GET, POST
	}
	
	public enum ResponseType {
		Text, Json
	}
	
	private static a_2 client = new a_2();
	private static List<Cookie> cookies;
	
	private static ApiClient instance;
	
	static {
		client.c(10000);
	}
	
	private ApiClient() {}
	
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
	
	public static ApiClient getInstance() {
		if (instance == null) {
			synchronized (ApiClient.class) {
				if (instance == null) {
					instance = new ApiClient();
				}
			}
		}
		return instance;
	}
	
	private void execute(Context context, String url, Map<String, String> params, c_2 handler, HttpMethod method) {
		
		if(!NetworkUtils.isNetworkAvailable(context)) {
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

			addSessionCookie(context);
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

	private String getCookieHeader(String url, Context context) {
		w cookieStore = new w(context);
		List<Cookie> cookies = cookieStore.getCookies();
		ApiClient.cookies = cookies;
		StringBuffer cookieStr = new StringBuffer();
		for (int i = 0; i < cookies.size(); i++) {
			Cookie cookie = cookies.get(i);
			String name = cookie.getName();
			String value = cookie.getValue();
			if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
				cookieStr.append(name + "=");
				cookieStr.append(value + ";");
			}
		}
		 
		return cookieStr.toString();
	}
	
	public static void addSessionCookie(Context context) {
		w cookieStore = new w(context);
		String cookieName = "HUOSHUID";
		String cookieValue = AccountUtils.getSessionId();
		
		BasicClientCookie cookie = new BasicClientCookie(cookieName, cookieValue);
		cookie.setVersion(1);
		cookie.setDomain(ApiUrls.HOST);
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
		
		client.a(cookieStore);
	}
	
	public static void clearCookies(Context context) {
		w cookieStore = new w(context);
		cookieStore.clear();
	}
	
	public static void saveSessionId(Header[] mHeaders) {
		for (int i = 0; i < mHeaders.length; i++) {
			String key = mHeaders[i].getName();
			String value = mHeaders[i].getValue();

			if (key.equals("Set-Cookie")) {
				if (value.contains("JSESSIONID")) {
					String[] JSESSIONID = value.split(";");
					for (int j = 0; j < JSESSIONID.length; j++) {
						if (JSESSIONID[j].contains("JSESSIONID")) {
							String temp = JSESSIONID[j];
							MainApplication.preferenceHelper
									.setStringValueAndCommit(	"JSESSIONID",
										temp.substring(temp.indexOf("=") + 1,temp.length()));
							AppLog.logDebug("响应头JSESSIONID= ", "***");

						}
					}
				}
			}
		}
	}

}
