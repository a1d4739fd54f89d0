/*
 * Sends asynchronous GET and POST requests through one shared AsyncHttpClient and attaches the
 * user's session as a HUOSHUID cookie. get and post go through execute, which checks connectivity,
 * copies the parameters and installs a persistent cookie store holding the session cookie before
 * dispatching. saveSessionId does the reverse, copying a JSESSIONID value from response headers
 * into preferences.
 */
package com.dalnelor.maingame.util;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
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
	
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static List<Cookie> cookies;
	
	private static ApiClient instance;
	
	static {
		client.setTimeout(10000);
	}
	
	private ApiClient() {}
	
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
	 * Posts the RequestParams as given, with no network check and no session cookie added, so the
	 * request uses whichever cookie store the client was last given.
	 */
	public void send(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}
	
	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both passed the first check from each creating one.
	 */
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
	
	private void execute(Context context, String url, Map<String, String> params, AsyncHttpResponseHandler handler, HttpMethod method) {
		
		// With no network the handler gets a failure with status code 40 and a fixed text body at
		// once, and no request is made.
		if(!NetworkUtils.isNetworkAvailable(context)) {
			handler.sendFailureMessage(40, null, "暂无网络".getBytes(), null);
		} else {
			final RequestParams requestParams = new RequestParams();
			// The raw Map from the public overloads is read as Map<String, String>, so its keys
			// and values must be Strings.
			if (params != null && params.size() > 0) {
				for (String key : params.keySet()) {
					requestParams.put(key, params.get(key));
				}
			}
			PersistentCookieStore cookieStore = new PersistentCookieStore(context);
			client.setCookieStore(cookieStore);

			// Runs after setCookieStore and replaces that store with its own, so the store this
			// request uses holds a HUOSHUID cookie with the current session id.
			addSessionCookie(context);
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
	 * Joins the persisted cookies into one string, skipping any with an empty name or value, so
	 * cookies A=1 and B=2 give "A=1;B=2;". It also keeps the list in the static cookies field.
	 */
	private String getCookieHeader(String url, Context context) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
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
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		String cookieName = "HUOSHUID";
		String cookieValue = AccountUtils.getSessionId();
		
		BasicClientCookie cookie = new BasicClientCookie(cookieName, cookieValue);
		cookie.setVersion(1);
		// Scopes the cookie to HOST, so requests to the SDK host in SDK_BASE_URL do not carry it.
		cookie.setDomain(ApiUrls.HOST);
		cookie.setPath("/");
		cookieStore.addCookie(cookie);
		
		client.setCookieStore(cookieStore);
	}
	
	public static void clearCookies(Context context) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		cookieStore.clear();
	}
	
	/**
	 * Only headers named exactly Set-Cookie are read. For "JSESSIONID=abc; Path=/" the split
	 * yields "JSESSIONID=abc", and the text after its first "=" is saved, so "abc" goes under the
	 * JSESSIONID preference key.
	 */
	public static void saveSessionId(Header[] headers) {
		for (int i = 0; i < headers.length; i++) {
			String key = headers[i].getName();
			String value = headers[i].getValue();

			if (key.equals("Set-Cookie")) {
				if (value.contains("JSESSIONID")) {
					String[] parts = value.split(";");
					for (int j = 0; j < parts.length; j++) {
						if (parts[j].contains("JSESSIONID")) {
							String part = parts[j];
							MainApplication.preferenceHelper
									.setStringValueAndCommit(	"JSESSIONID",
										part.substring(part.indexOf("=") + 1,part.length()));
							AppLog.logDebug("响应头JSESSIONID= ", "***");

						}
					}
				}
			}
		}
	}

}
