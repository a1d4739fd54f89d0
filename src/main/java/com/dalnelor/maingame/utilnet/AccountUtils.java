/*
 * Sends GET and POST requests that carry the stored session cookie, and picks up a new session id
 * from every response. open attaches the Cookie header when sessionId is not empty. readResponse
 * scans the Set-Cookie headers and passes a matching value to record, which updates the static
 * sessionId. The id is therefore shared by every instance and every later request. Callers get the
 * response body stream and are responsible for closing it.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;

import com.dalnelor.maingame.util.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * SDK服务器的HTTP访问，并保存服务器下发的会话ID（Cookie HUOSHUID）。
 * 之后的SDK请求和平台请求（ApiClient、CookieApiClient）都带上这个会话ID。
 */
public class AccountUtils {
    private static final String TAG = "AccountUtils";
    public static final String SESSION_COOKIE = "HUOSHUID";
    private static final int TIMEOUT = 10000;

    private static AccountUtils instance;
    /**
     * Static, and "" at first, so no Cookie header is sent until a response sets the session id.
     */
    private static String sessionId = "";

    private AccountUtils() {
    }

    /**
     * Creates the single instance on first use; the context argument is not used.
     */
    public static AccountUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AccountUtils();
        }
        return instance;
    }

    /**
     * The current session id, or "" before the server has set one.
     */
    public static String getSessionId() {
        return sessionId;
    }

    public static void record(String id) {
        // An empty id stops the Cookie header, since open only sends a non-empty one.
        sessionId = id;
    }

    /**
     * Posts the JSON text. hasUid and hasToken select the body encryption whose keys live in the
     * native library (DesDeclaration); it is not loaded, so the body is sent as it is.
     */
    public InputStream post(String url, String json, boolean hasUid, boolean hasToken) {
        return post(url, json);
    }

    /**
     * Posts the JSON text and returns the response body, or null when the request fails or the
     * server answers with an error status.
     */
    public InputStream post(String url, String json) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // UTF-8 bytes match the charset named in the Content-Type header.
            byte[] body = json.getBytes("UTF-8");
            // Fixed-length mode sends Content-Length and streams the body without buffering it in
            // the connection.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            return readResponse(conn);
        } catch (IOException e) {
            AppLog.logInfo(TAG, "post failed: " + url + " " + e);
            return null;
        }
    }

    public InputStream getInputStream(String url) {
        return getInputStream(url, null);
    }

    /**
     * GETs the url with the extra request headers, if any, and returns the response body, or null
     * when the request fails.
     */
    public InputStream getInputStream(String url, Map<String, String> headers) {
        try {
            HttpURLConnection conn = open(url);
            conn.setRequestMethod("GET");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // setRequestProperty replaces an existing value for the same key, so a
                    // "Cookie" entry here overrides the session cookie set in open.
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            return readResponse(conn);
        } catch (IOException e) {
            AppLog.logInfo(TAG, "get failed: " + url + " " + e);
            return null;
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setUseCaches(false);
        if (sessionId != null && sessionId.length() > 0) {
            conn.setRequestProperty("Cookie", SESSION_COOKIE + "=" + sessionId);
        }
        return conn;
    }

    /**
     * Records a session id the server sets, then returns the body. An error status makes
     * getInputStream throw, so the caller gets null.
     */
    private InputStream readResponse(HttpURLConnection conn) throws IOException {
        // getResponseCode sends the request and reads the headers, so the Set-Cookie scan below
        // has data.
        int status = conn.getResponseCode();
        for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
            // The status line sits under a null key in the header map, and the name check ignores
            // case.
            if (field.getKey() == null || !"Set-Cookie".equalsIgnoreCase(field.getKey())) {
                continue;
            }
            for (String cookie : field.getValue()) {
                // Example: "HUOSHUID=abc; Path=/" gives the pair "HUOSHUID=abc" with eq at 8, so
                // "abc" is recorded. A pair without a name (eq of 0 or less) is skipped.
                String pair = cookie.split(";", 2)[0].trim();
                int eq = pair.indexOf('=');
                if (eq > 0 && SESSION_COOKIE.equals(pair.substring(0, eq).trim())) {
                    record(pair.substring(eq + 1).trim());
                }
            }
        }
        AppLog.logDebug(TAG, conn.getURL() + " -> " + status);
        return conn.getInputStream();
    }
}
