package com.dalnelor.maingame.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.CookieApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class MyBroadCastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.logInfo("心跳", "定时服务计时");
        if (isProcessForeground(context, context.getPackageName())) {
            sendHeartbeat(context);
        }

    }


    public void sendHeartbeat(final Context context) {
        final Map map = new HashMap<>();
        map.put("a", MainApplication.platformCode);

        CookieApiClient.getInstance(context).post(context, ApiUrls.HEARTBEAT_URL, map, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                AppLog.logInfo("心跳", "定时服务发送请求成功");

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                AppLog.logInfo("心跳", "定时服务发送请求失败");
            }
        });


    }

    /**
     * 手机前台是否在运行我程序
     *
     * @param context
     * @return true表示在前台运行
     */
    public boolean isAppOnTop(Context context) {
        boolean top = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        if (!taskInfo.isEmpty()) {
            ComponentName cn = taskInfo.get(0).topActivity;
            AppLog.logInfo("前台运行= ","前台运行的页面对应的包名："+cn.getPackageName()+"&&当前运行的应用包名："+context.getPackageName());
          Toast.makeText(context,"前台运行的页面对应的包名："+cn.getPackageName()+"&&当前运行的应用包名："+context.getPackageName(),Toast.LENGTH_SHORT).show();
            if (cn.getPackageName().equals(context.getPackageName())) {
                top = true;
            }
        }
        return top;
    }


    /**
     * 判断某个程序的进程是否正在前台运行
     *
     * @param mContext
     * @param packageName 要判断的程序包名
     * @return true 在前台，false 不在前台
     */
    public boolean isProcessForeground(Context mContext, String packageName) {
        if (packageName == null || packageName.equals("")) {
            return false;
        }
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : processes) {
            String processName = appProcess.processName;
            AppLog.logInfo("自己的程序包名 : ",packageName);
            // 遍历所有程序进程，找到要监听的那个程序
            if ((processName.equals(packageName))
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                AppLog.logInfo("前台运行的程序包名：",processName);
                return true;
            }
        }
        return false;
    }
}
