/*
 * Runs one HTTP POST off the main thread through AccountUtils and returns the response body as a
 * string, or null when no stream comes back. Seven or more arguments select the extended post,
 * which takes uid and token flags and reads with StringCodec.readText and two reading flags. Fewer
 * arguments select the plain post and readString. Subclasses override onPostExecute to use the
 * result.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * 通用的 HTTP POST 请求任务。
 * 参数依次为 context、url、请求参数串，可再附带 4 个布尔开关；
 * 结果为响应字符串，请求失败时为 null。
 */
public class JsonPostTask extends AsyncTask<Object, Void, Object> {

    @Override
    protected Object doInBackground(Object... params) {
        return runRequest(params);
    }

    protected String runRequest(Object... params) {
        if (hasExtendedArgs(params)) {
            Context context = (Context) params[0];
            String url = (String) params[1];
            String jsonParamStr = (String) params[2];
            // Indices 3 to 6 must hold Booleans; any other type throws ClassCastException on the
            // background thread.
            boolean hasUid = (Boolean) params[3];
            boolean hasToken = (Boolean) params[4];
            boolean useCompact = (Boolean) params[5];
            boolean useProcess = (Boolean) params[6];
            InputStream responseStream = AccountUtils.getInstance(context).post(url, jsonParamStr, hasUid, hasToken);
            if (responseStream != null) {
                return StringCodec.readText(responseStream, useCompact, useProcess);
            }
        } else {
            Context context = (Context) params[0];
            String url = (String) params[1];
            String jsonParamStr = (String) params[2];
            InputStream responseStream = AccountUtils.getInstance(context).post(url, jsonParamStr);
            if (responseStream != null) {
                return StringCodec.readString(responseStream);
            }
        }
        return null;
    }

    private boolean hasExtendedArgs(Object[] params) {
        // For example, HttpRequest passes 7 arguments and takes the extended branch, while 3
        // arguments take the plain one.
        return params.length >= PARAM_COUNT;
    }

    public static final int PARAM_COUNT = 7;

}
