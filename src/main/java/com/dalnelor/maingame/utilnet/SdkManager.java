/*
 * Owns SDK initialization and the heartbeat alarm. init calls requestInit, which posts signed init
 * parameters and parses the standard response. On code 1 it saves a fresh ClientInfo under
 * "usersdkbean" and only then calls the success callback. Failed inits are retried through the
 * supplied Handler using a static counter. restartToLogin clears the session and the initialized
 * flag, so the next OAuth login runs init again. startHeartbeat schedules a repeating broadcast to
 * MyBroadCastReceiver from the saved cycle, and stopHeartbeat cancels it. All state here is static
 * and shared by every caller.
 */
package com.dalnelor.maingame.utilnet;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.activity.MyBroadCastReceiver;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.NetworkUtils;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkManager {
    private static final String TAG = "NetUtil";
    private static SdkManager instance;
    private static Context appContext;
    private static AlarmManager alarmManager;
    private static PendingIntent heartbeatIntent;
    /**
     * Counts failed init attempts across all init chains and is only reset when it reaches
     * MAX_RETRY.
     */
    private static int retryCount=0;
    private static final int MAX_RETRY=3;

    private SdkManager(Context context) {
        super();
        appContext=context;
    }
    /**
     * Creates the single instance on the first call. appContext keeps the first non-null context,
     * and later contexts are ignored.
     */
    public static SdkManager getInstance(Context context){
        if(instance==null){
            instance=new SdkManager(context);
        }
        if (appContext==null){
            appContext=context;
        }
        return instance;
    }
    /**
     * Retry trace: the first failure makes retryCount 1 and schedules init again after 1000 ms,
     * and the second makes it 2 and retries again. The third makes it 3, resets it to 0 and
     * dispatches the failure without a further retry. On success the login only runs when both
     * username and password are non-empty.
     */
    public static void init(final Context context, final Handler handler, final String username, final String password){
        getInstance(context).requestInit(context,new PayCallback() {
            public void onSuccess(ApiResponse apiResponse) {
                if(StringUtils.isNotEmpty(username)&&StringUtils.isNotEmpty(password)){
                    SdkApi.loginSdk(username,password,context);
                }else {
                    AppLog.logInfo("SDK","初始化成功不登陆");
                }
            }

            public void onFailure(ApiResponse apiResponse) {
                retryCount++;
                if (retryCount>=MAX_RETRY) {
                    retryCount=0;
                    ResultDispatcher.dispatch(context,"初始化sdk失败",apiResponse);
                }else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            init(context,handler,username,password);
                        }
                    },1000);
                }

            }
        });
    }
    /**
     * isSdkInitialized is set before parsing, so it stays true even when a required key is missing
     * and nothing is saved. Keys "a" to "d" fill checked, ip, is_update and url, and
     * heartbeat_cycle is optional. A new ClientInfo replaces the stored bean, so a member id and
     * token saved earlier are dropped.
     */
    public void saveSdkBean(Context context, ApiResponse response) {
        try {
            MainApplication.isSdkInitialized=true;
            JSONObject data=new JSONObject(response.data);
            String ip = data.getString("b");
            String isUpdate =data.getString("c");
            String url = data.getString("d");
            String checked = data.getString("a");
            ClientInfo sdkBean= new ClientInfo();
            sdkBean.setIp(ip);
            sdkBean.setIs_update(isUpdate);
            sdkBean.setUrl(url);
            sdkBean.setChecked(checked);
            if (data.has("heartbeat_cycle")){
                String heartbeatCycle=data.getString("heartbeat_cycle");
                sdkBean.setHeartbeat_cycle(heartbeatCycle);
            }
            PreferencesManager.saveSharedPreferencesBean(context, sdkBean, "usersdkbean");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void requestInit(Context context,PayCallback callback) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            JSONObject requestParams = buildInitParams();
            final String paramStr=requestParams.toString();
            // This task starts with execute instead of the shared MainApplication.executor that
            // the request classes use.
            new JsonPostTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                protected void handleResponse(String result) {
                    // An empty or null response fails with a null ApiResponse, so every failure
                    // handler has to allow null.
                    if (!StringUtils.isNotEmpty(result)) {
                        callback.onFailure(null);
                        return;
                    }
                    try {
                        AppLog.logDebug("初始化SDK",result+"***");
                        JSONObject resultObj=new JSONObject(result);
                        ApiResponse response=new ApiResponse();
                        response.parseStandard(resultObj);
                        // Only code 1 counts as success. saveSdkBean runs before onSuccess, so the
                        // callback can already read the new bean.
                        if (response.code==1) {
                            saveSdkBean(context, response);
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(null);
                    }
                }
            }.execute(context, ApiUrls.SDK_INIT_URL,paramStr,true,true,true,true);
        } else {
            // Without a network the callback is never called, so init's retry loop does not run.
            // The failure is only dispatched as a message.
            try {
                ResultDispatcher.dispatch(context,"请检查网络",null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static JSONObject buildInitParams(){
        ParamsBuilder builder = new ParamsBuilder();
        // version is always sent as "1" for init.
        builder.setVersion("1");
        SdkApi.fillCommonParams(builder,"init");
        return builder.buildParams();
    }
    /**
     * @param loginTag 调用来源标记，不是 init 或 MainActivity 时关闭当前 activity
     */
    public void restartToLogin(Context context ,String loginTag, boolean isReturn) {
      if (!loginTag.equals("init")) {
          if(!loginTag.equals("MainActivity")) {
              ((Activity)context).finish();
          }
      }
        UserSession.logout(context);
        AccountUtils.record("123123");
        // Clearing the flag makes loginOauthWhenReady run requestInit again before the next OAuth
        // login.
        MainApplication.isSdkInitialized=false;
        context.startActivity(new Intent(context,
                LoginActivity.class));
    }
    public static void startHeartbeat(Context context){
        try {
            ClientInfo clientInfo= (ClientInfo) PreferencesManager.readsharedPreferencesBean(context, "usersdkbean");
            // The cycle is in seconds. "30" gives a first broadcast 30000 ms from now and then one
            // every 30000 ms. A missing, empty or "0" cycle schedules nothing, and non-numeric
            // text throws inside the try and is ignored.
            int heartbeatCycle=0;
            if (clientInfo!=null) {
                if (StringUtils.isNotEmpty(clientInfo.getHeartbeat_cycle()))
                    heartbeatCycle=Integer.parseInt(clientInfo.getHeartbeat_cycle());
                if (heartbeatCycle!=0) {
                    // The manager and intent are kept in static fields so that stopHeartbeat can
                    // cancel the same PendingIntent.
                    if (alarmManager == null) {
                        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    }
                    if (heartbeatIntent==null) {
                        // The intent is only built once. A repeated start reuses it, and
                        // setRepeating then replaces the earlier schedule.
                        heartbeatIntent = PendingIntent.getBroadcast(context, 1
                                , new Intent(context, MyBroadCastReceiver.class),
                                PendingIntent.FLAG_CANCEL_CURRENT);
                    }
                    // ELAPSED_REALTIME counts time since boot and does not wake a sleeping device.
                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME
                            , SystemClock.elapsedRealtime()+heartbeatCycle*1000, heartbeatCycle*1000, heartbeatIntent);
                }
            }
        }catch (Exception e){

        }
    }
    /**
     * Cancels the alarm only if one was started. Nulling both fields lets a later startHeartbeat
     * build them again.
     */
    public static void stopHeartbeat(){
        try {
            if (alarmManager!=null&&heartbeatIntent!=null) {
                alarmManager.cancel(heartbeatIntent);
                alarmManager=null;
                heartbeatIntent=null;
            }
        }catch (Exception e){

        }
    }
}
