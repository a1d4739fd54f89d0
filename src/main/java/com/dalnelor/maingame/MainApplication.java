/*
 * Application entry point that prepares shared services once per process and exposes them through
 * static fields. onCreate creates the preferences helper and two executors, starts the image
 * loader and downloader, opens the database session, registers with WeChat, applies the saved push
 * setting and listens for connectivity changes. getDaoSession lazily builds a single DaoSession
 * that the rest of the app reuses. The static flags and strings are shared state that other
 * classes read and set.
 */
package com.dalnelor.maingame;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.utilnet.DeviceInfo;
import com.dalnelor.maingame.utilnet.SdkApi;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MainApplication extends Application {

    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String DB_NAME = "maingame-db";

    private static MainApplication instance;
    private static DaoSession daoSession;

    public static PreferencesManager preferenceHelper;
    public static IWXAPI wxApi;
    public static DeviceInfo deviceInfo;

    public static Executor executor;
    public static Executor threadPool;

    public static boolean isSdkInitialized = false;
    public static boolean isNetworkReady = false;
    public static boolean isLoginChecked;
    public static boolean isLogin = false;
    public static boolean isFirstRun = true;

    public static String appId = "";
    public static String appKey = "";
    public static String agentGame = "";
    public static String clientId = "";
    public static String ipAddrId = "";
    public static String platformCode = "";
    public static String signatureHash = "";
    public static String sdkLoginKey = "";

    public PushAgent pushAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works for anything the following setup calls reach.
        instance = this;
        preferenceHelper = new PreferencesManager(this);
        // The fixed pool caps concurrent work at five threads, while threadPool grows as needed
        // and reuses idle threads.
        executor = Executors.newFixedThreadPool(5);
        threadPool = Executors.newCachedThreadPool();

        ImageLoaderHelper.initImageLoader(this);
        FileDownloader.setupOnApplicationOnCreate(this);
        // Called here so the database is opened, and created or upgraded, at startup rather than
        // on first use.
        getDaoSession(this);

        wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        wxApi.registerApp(WX_APP_ID);

        pushAgent = PushAgent.getInstance(this);
        // Push stays on unless the user has saved false under systemnotify_change; pushAgent must
        // be assigned first because both branches use it.
        if (preferenceHelper.getBooleanValue("systemnotify_change", true)) {
            enablePush();
        } else {
            disablePush();
        }

        registerReceiver(new NetworkUtils.NetworkStateReceiver(),
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        SdkApi.initDeviceInfo(this);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    public static DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            // Uses the application context so the helper never keeps the caller's Activity alive;
            // getWritableDb opens or creates the file, which runs the helper's onCreate or
            // onUpgrade.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
            DaoMaster daoMaster = new DaoMaster(helper.getWritableDb());
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public static void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Asks only when write access is missing; the outcome arrives in the activity's
            // onRequestPermissionsResult with request code 200.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }

    public void enablePush() {
        // Requires onCreate to have assigned pushAgent first.
        pushAgent.enable();
    }

    public void disablePush() {
        pushAgent.disable();
    }
}
