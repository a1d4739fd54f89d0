/*
 * Asks the FIR SDK for the latest published build and compares its version number with the
 * installed version code. The installed code is read before the asynchronous request and captured
 * by the callback; onSuccess parses the JSON reply, while the other callbacks only log or delegate
 * to their parent class.
 */
package com.dalnelor.maingame.update;

import android.app.ProgressDialog;
import android.content.Context;

import im.fir.sdk.FIR;
import im.fir.sdk.VersionCheckCallback;

import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Passed to FIR as the API token and also used as the log tag.
     */
    private String apiToken = "";

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        // Read once, before the request, and captured as a final local by the callback.
        final int curVersionCode = AppUtils.getVersionCode(context);

        FIR.checkForUpdateInFIR(apiToken, new VersionCheckCallback() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                AppLog.logDebug(apiToken, "FIR check from fir.im success! \n" + response);
                // Without a context the reply is logged and nothing else happens.
                if (context != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The "version" field is a string parsed as an int; a non-numeric value
                        // throws NumberFormatException, which the JSONException handler below does
                        // not catch.
                        int newVersionCode = Integer.parseInt(json.getString("version"));
                        // Only a strictly greater remote version counts as newer; equal or lower
                        // is ignored.
                        if (newVersionCode > curVersionCode) {
                            String updateUrl = json.getString("install_url");
                            int size = json.getJSONObject("binary").getInt("fsize");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                // Failures are only logged, with the exception message as text.
                AppLog.logDebug(apiToken, "" + e.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }


        });
    }


}
