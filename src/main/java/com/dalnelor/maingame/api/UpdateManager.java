/*
 * Handles three app-level jobs. It refreshes the cached search words and gift search words at most
 * once per calendar day, checks the server for a newer version and leads the user through download
 * and install, and logs out. refreshSearchWordsIfNewDay decides whether to call the two loaders,
 * which save parsed lists in CacheStore and stamp the day under "TEDAY". checkVersionUpdate
 * compares version strings and opens showUpdateDialog; its button opens showDownloadDialog, which
 * starts downloadApk on a worker thread. logout tries a server logout when conditions allow, then
 * either ends the process or clears the session.
 */
package com.dalnelor.maingame.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.SearchWord;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.cache.CacheStore;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.AppUtils;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.utilnet.ApiResponse;
import com.dalnelor.maingame.utilnet.PayCallback;
import com.dalnelor.maingame.utilnet.SdkApi;

import common.app.util.ActivityStack;
import common.app.util.ApkInstaller;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    private static UpdateManager instance;
    private static Context appContext;

    /**
     * Both overloads share one lazily created instance; this one leaves the stored context as it
     * is.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public static UpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new UpdateManager();
        }
        // Overwrites the stored context on every call, not only the first.
        appContext = context;
        return instance;
    }

    public static void loadSearchWords(final Context context) {

        // A fresh list is created per call and filled inside the callback, so each successful
        // response replaces the cached list instead of adding to it.
        final ArrayList<SearchWord> searchWords = new ArrayList<SearchWord>();
        ApiClient.getInstance().post(context, ApiUrls.SEARCH_WORD_URL, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                String result = new String(binaryData);
                AppLog.logInfo("搜索词", result);
                try {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    JSONObject jsonObj = new JSONObject(result);
                    // The response must carry _Status, _Message and _RESULT, where _RESULT is a
                    // JSON array whose elements Gson maps to SearchWord. Any status other than 1
                    // shows the server message and leaves the cache and the stored day unchanged.
                    int status = jsonObj.getInt("_Status");
                    String msg = jsonObj.getString("_Message");
                    if (status == 1) {
                        String json = jsonObj.getString("_RESULT");
                        JSONArray jsonArr = new JSONArray(json);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            String entry = jsonArr.getString(i);
                            SearchWord item = gson.fromJson(entry, SearchWord.class);
                            searchWords.add(item);
                        }
                        // The list is saved under "SEARCHWORDKEY" and today's date under "TEDAY".
                        // refreshSearchWordsIfNewDay compares that date to decide whether to
                        // reload.
                        CacheStore.getInstance(context.getApplicationContext())
                                .saveObject("SEARCHWORDKEY", searchWords);
                        AppLog.logInfo("搜索词缓存", searchWords.toString());
                        MainApplication.preferenceHelper.setStringValueAndCommit(
                                "TEDAY", DateUtil.todayDate());
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(context,
                            context.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] binaryData, Throwable error) {
                ToastUtil.getInstance().show(context,
                        context.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    public static void loadGiftSearchWords(final Context context) {

        final ArrayList<SearchWord> searchWords = new ArrayList<SearchWord>();
        ApiClient.getInstance().post(context,
                ApiUrls.GIFT_SEARCH_WORD_URL, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                String result = new String(binaryData);
                AppLog.logInfo("搜索词礼包", result);
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    int status = jsonObj.getInt("_Status");
                    String msg = jsonObj.getString("_Message");
                    if (status == 1) {
                        String json = jsonObj.getString("_RESULT");
                        JSONArray jsonArr = new JSONArray(json);
                        for (int i = 0; i < jsonArr.length(); i++) {
                            // Unlike the main list, only each entry's "keyword" field is kept. An
                            // entry without it throws JSONException, and nothing is cached.
                            JSONObject entry = jsonArr.getJSONObject(i);
                            SearchWord item = new SearchWord();
                            item.setWord(entry.getString("keyword"));
                            searchWords.add(item);
                        }
                        CacheStore.getInstance(context.getApplicationContext())
                                .saveObject("SEARCHWORDKEYGIFT", searchWords);
                        AppLog.logInfo("搜索词礼包缓存", searchWords.toString());
                        // Writes the same "TEDAY" key as loadSearchWords, so whichever loader
                        // succeeds first marks the day as done for both.
                        MainApplication.preferenceHelper.setStringValueAndCommit(
                                "TEDAY", DateUtil.todayDate());
                    } else {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.jsonerrormsg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] binaryData, Throwable error) {
                Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static final void refreshSearchWordsIfNewDay(Context context) {
        SearchWord sample = new SearchWord();
        // Only the main list's cache is checked, so a missing gift cache alone triggers no reload.
        // Both loaders run again when the main cache is absent or the stored day is not today's
        // date. Example: cache present and TEDAY equal to today means no request is sent.
        Object object = CacheStore.getInstance(context.getApplicationContext())
                .getList("SEARCHWORDKEY", sample);
        if (object == null) {
            loadSearchWords(context);
            loadGiftSearchWords(context);
        } else {
            String loadSuccessDay = MainApplication.preferenceHelper.getStringValue(
                    "TEDAY", "");
            if (!loadSuccessDay.equals(DateUtil.todayDate())) {
                loadSearchWords(context);
                loadGiftSearchWords(context);
            }

        }
    }

    /**
     * Only type "setting" shows the up-to-date toast; other callers hear nothing unless an update
     * is found. When an update is found, context is cast to Activity, so it must be an Activity in
     * that case.
     */
    public void checkVersionUpdate(final Context context, final String type) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("code", "yuwan");
        ApiClient.getInstance().post(context, ApiUrls.VERSION_UPDATE_URL,
                params, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                        String result = new String(binaryData);
                        AppLog.logInfo("版本更新", result);
                        if (StringUtils.isNotEmpty(result)) {
                            try {
                                JSONObject jsonobject = new JSONObject(result);
                                int status = jsonobject.getInt("_Status");
                                String msg = jsonobject
                                        .getString("_Message");
                                if (status == 1) {
                                    JSONObject jsonObj = jsonobject.getJSONObject("_RESULT");
                                    String internalversion = jsonObj.getString("internalversion");
                                    String externalversion = jsonObj.getString("externalversion");
                                    String downloadlink = jsonObj.getString("downloadlink");
                                    String changelog = jsonObj.getString("changelog");
                                    String version = AppUtils.getVersionName(context);
                                    if (StringUtils.isNotEmpty(version) && StringUtils.isNotEmpty(internalversion)) {
                                        // part by part, as numbers: 1.0.10 is newer than 1.0.9
                                        String[] v1 = version.split("\\.");
                                        String[] v2 = internalversion.split("\\.");
                                        int diff = 0;
                                        // The loop stops at the first differing part, and a
                                        // missing part counts as 0. Local "2.1" against server
                                        // "2.1.1" reaches i=2 with 0 − 1 = −1 and opens the
                                        // dialog. "1.2" against "1.2.0" ends with diff 0.
                                        for (int i = 0; diff == 0 && i < Math.max(v1.length, v2.length); i++) {
                                            diff = (i < v1.length ? Integer.parseInt(v1[i]) : 0) - (i < v2.length ? Integer.parseInt(v2[i]) : 0);
                                        }
                                        // Only a local version strictly older than internalversion
                                        // prompts an update. Storage permission is requested
                                        // before the dialog, and the dialog shows externalversion
                                        // as the version name.
                                        if (diff < 0) {
                                            MainApplication.requestStoragePermission((Activity) context);
                                            showUpdateDialog(context, changelog,
                                                    externalversion, downloadlink);
                                        } else {
                                            if (type.equals("setting")) {
                                                Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } else {
                                    // A status other than 1 is treated like being up to date.
                                    if (type.equals("setting")) {
                                        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, "version="
                                        + context.getString(R.string.jsonerrormsg), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            byte[] binaryData, Throwable error) {
                        ToastUtil.getInstance().show(context,
                                context.getResources().getString(R.string.errormsg), null);
                    }
                });
    }

    public static void showUpdateDialog(final Context context,
            String changelog, String versionname, final String downloadlink) {
        // Neither back nor an outside touch closes this dialog, so the download button is the only
        // way past it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // The custom layout is set after show(), and its views are then looked up through the
        // dialog's window.
        dialog.setContentView(R.layout.layout_update_dialog);
        TextView title = window.findViewById(R.id.dialog_title);
        TextView message = window.findViewById(R.id.dialog_message);
        TextView down = window.findViewById(R.id.dialog_down);
        title.setText("检测到新版本(" + versionname + ")请下载");
        // Newlines become <br /> because Html.fromHtml collapses plain line breaks like other HTML
        // whitespace.
        message.setText(Html.fromHtml(changelog.replace("\n", "<br />")));
        down.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (StringUtils.isNotEmpty(downloadlink)) {
                        dialog.dismiss();
                        showDownloadDialog(context, downloadlink);
                    } else {
                        ToastUtil.getInstance().show(context, "case :downloadlink is null", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().show(context, "case :" + e.getMessage(), null);
                }

            }
        });

    }

    /**
     * Also non-cancelable, and it stays open until downloadApk dismisses it. An empty url only
     * shows a toast and leaves this dialog on screen.
     */
    public static void showDownloadDialog(final Context context, final String url) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        dialog.setContentView(R.layout.layout_update_download_dialog);
        TextView file_progress = window.findViewById(R.id.file_progress);
        TextView dialog_title = window.findViewById(R.id.dialog_title);
        TextView file_max = window.findViewById(R.id.file_max);
        TextView file_min = window.findViewById(R.id.file_min);
        ProgressBar download_progressbar = window
                .findViewById(R.id.download_progressbar);

        if (StringUtils.isNotEmpty(url)) {
            downloadApk(context, dialog, url, file_max, file_min, file_progress,
                    dialog_title, download_progressbar);
        } else {
            Toast.makeText(context, "url is null", Toast.LENGTH_SHORT).show();
        }
    }

    protected static void downloadApk(final Context context,
            final AlertDialog dialog, final String url, TextView file_max,
            TextView file_min, TextView file_progress, TextView dialog_title,
            ProgressBar download_progressbar) {
        // downloadFile receives this handler together with the context and url. Failures found
        // below are also sent to it as message 3000, with the error text in obj.
        final DownloadProgressHandler downloadhandler = new DownloadProgressHandler(
                context, dialog, file_max, file_min, file_progress, dialog_title, download_progressbar);

        new Thread() {

            @Override
            public void run() {
                try {
                    File file = StringUtils.downloadFile(context, downloadhandler, url);
                    if (file == null) {
                        Message m = new Message();
                        m.obj = "下载文件失败：FILE IS NULL";
                        m.what = 3000;
                        downloadhandler.sendMessage(m);
                    }
                    // Waits three seconds after the download before acting on the file.
                    sleep(3000);
                    if (context != null) {
                        // Only a file name ending in ".apk" is installed; anything else is
                        // reported as message 3000. The dialog is dismissed in both cases and
                        // after any exception.
                        if (file.getName().endsWith(".apk")) {
                            ApkInstaller.install(context, file);
                        } else {
                            Message m = new Message();
                            m.obj = "下载文件格式不对： NOT IS .APK FILE";
                            m.what = 3000;
                            downloadhandler.sendMessage(m);
                        }
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }

        }.start();
    }

    /**
     * Lowers count by one, with a floor of 1 for "sdk" and 0 for any other type. Count 1 stays 1
     * for "sdk" but becomes 0 otherwise, and a count already at or below its floor is returned
     * unchanged.
     */
    public static int decrementCount(int count, String comeFromType) {
        if (comeFromType.equals("sdk")) {
            if (count > 1) {
                count--;
            }
        } else {
            if (count > 0) {
                count--;
            }
        }
        return count;
    }

    /**
     * A server logout is attempted only when the SDK is initialized, the network is up, a user is
     * stored and the ClientInfo saved under "usersdkbean" has a member id. Every other case goes
     * straight to the local ending. That ending is always the same: with topclass "MainActivity"
     * all activities finish and the process exits; otherwise UserSession.logout clears the session
     * and the calling activity finishes.
     */
    public static void logout(final Activity activity, final String topclass) {
        final ClientInfo clientinfo = (ClientInfo) PreferencesManager
                .readsharedPreferencesBean(activity, "usersdkbean");
        UserBean user = UserSession.getUserBean(activity);
        if (MainApplication.isSdkInitialized
                && NetworkUtils.isNetworkAvailable(activity) && user != null) {
            if (clientinfo != null) {
                if (StringUtils.isNotEmpty(clientinfo.getMem_id())) {
                    AppLog.logInfo("退出登录", "退出登录");
                    DialogHelper.showLoading(activity, "正在退出...", true);
                    SdkApi.requestLogout(clientinfo.getMem_id(),
                            clientinfo.getUser_toke(), activity, "loginOut",
                            new PayCallback() {

                                @Override
                                public void onSuccess(ApiResponse response) {
                                    DialogHelper.dismissLoading();
                                    if (topclass.equals("MainActivity")) {
                                        // 退出应用
                                        ActivityStack.getInstance().finishAllActivities();
                                        // System.exit does not return, so the activity.finish
                                        // below only takes effect on the other branch.
                                        System.exit(0);
                                    } else {
                                        UserSession.logout(activity);
                                    }
                                    activity.finish();
                                }

                                @Override
                                public void onFailure(ApiResponse response) {
                                    // A failed server logout still ends the session locally, after
                                    // showing the server message when a response exists.
                                    DialogHelper.dismissLoading();
                                    if (response != null) {
                                        ToastUtil.getInstance().show(activity, response.message + "", null);
                                    }
                                    if (topclass.equals("MainActivity")) {
                                        // 退出应用
                                        ActivityStack.getInstance().finishAllActivities();
                                        System.exit(0);
                                    } else {
                                        UserSession.logout(activity);
                                    }
                                    activity.finish();

                                }
                            });
                } else {
                    if (topclass.equals("MainActivity")) {
                        // 退出应用
                        ActivityStack.getInstance().finishAllActivities();
                        System.exit(0);
                    } else {
                        UserSession.logout(activity);
                    }
                    activity.finish();
                }
            } else {
                if (topclass.equals("MainActivity")) {
                    // 退出应用
                    ActivityStack.getInstance().finishAllActivities();
                    System.exit(0);
                } else {
                    UserSession.logout(activity);
                }
                activity.finish();
            }
        } else {
            if (topclass.equals("MainActivity")) {
                // 退出应用
                ActivityStack.getInstance().finishAllActivities();
                System.exit(0);
            } else {
                UserSession.logout(activity);
            }
            activity.finish();
        }
    }
}
