package com.dalnelor.maingame.update;

import android.app.ProgressDialog;
import android.content.Context;

import c.a.a.a_2;
import c.a.a.b_2;

import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private Context context;
    private ProgressDialog progressDialog;
    private String logTag = "";

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void checkUpdate() {
        final int curVersionCode = AppUtils.getVersionCode(context);

        a_2.a(logTag, new b_2() {
            @Override
            public void a(String response) {
                super.a(response);
                AppLog.logDebug(logTag, "FIR check from fir.im success! \n" + response);
                if (context != null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int newVersionCode = Integer.parseInt(json.getString("version"));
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
            public void a(Exception e) {
                super.a(e);
                AppLog.logDebug(logTag, "" + e.getMessage());
            }

            @Override
            public void a() {
                super.a();
            }

            @Override
            public void b() {
                super.b();
            }


        });
    }


}
