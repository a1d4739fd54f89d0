/*
 * Holds the SDK session steps: collecting device info, starting initialization, logging in by
 * password or OAuth, saving the returned member id and token, logging out, and the signing step
 * that every request builder ends with. initDeviceInfo stores a DeviceInfo on MainApplication and
 * then starts SdkManager.init. A successful init writes a fresh ClientInfo under "usersdkbean".
 * The login handlers read that bean, add the member id and token and then call
 * UserSession.loadCommonInfo. If the bean is missing when a login reply arrives, the login shows
 * "sdk err" instead of saving. fillCommonParams reads MainApplication's app id, key and device
 * info while each request is built.
 */
package com.dalnelor.maingame.utilnet;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.wxapi.WXEntryActivity;

import common.app.util.ActivityStack;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkApi {
    /**
     * Created when the class loads and shared by every SdkManager.init call as the handler that
     * posts its one-second retry delays.
     */
    private static final Handler mainHandler = new Handler();
    public static void initDeviceInfo(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        DeviceInfo deviceInfo = new DeviceInfo();
        // A null device id is stored as an empty string, so the imei field always holds a string.
        if (telephonyManager.getDeviceId() == null) {
            deviceInfo.imei = "";
        } else {
            deviceInfo.imei = telephonyManager.getDeviceId();
        }
        // The device info string is the line number, then "||android", then the OS release.
        deviceInfo.deviceInfo=telephonyManager.getLine1Number()+"||android"+Build.VERSION.RELEASE;
        deviceInfo.userUa=ResultDispatcher.getUserAgent(context);
        MainApplication.deviceInfo = deviceInfo;
        // Init runs here with empty credentials, so its success path only logs and never logs in.
        SdkManager.init(context,mainHandler,"","");
    }
    /**
     * SdkManager.init logs in after a successful init only when both username and password are
     * non-empty.
     */
    public static void initSdk(Context context,String username,String password){
        SdkManager.init(context,mainHandler,username,password);
    }
    public static void loginSdk(final String username, String password, final Context context){
        // A missing or empty password is replaced by the configured value looked up under
        // "sdk_2017_login".
        if (!StringUtils.isNotEmpty(password))
            password= ConfigLookup.getConfig("sdk_2017_login");
        // The callback below needs an effectively final copy. It holds the password actually sent,
        // whether passed in or looked up.
        final String resolvedPassword=password;
        LoginRequest.requestLogin(username, password,context, new PayCallback() {
            public void onSuccess(ApiResponse apiResponse) {
                String result=apiResponse.data;
                try {
                    // A parse failure only closes the loading dialog. The success log below still
                    // runs afterwards.
                    saveLoginResult(context,result,username,resolvedPassword);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                }
                AppLog.logInfo("SDK登陆成功","OK");
            }

            public void onFailure(ApiResponse apiResponse) {
                AppLog.logInfo("SDK登陆失败","GG");
                DialogHelper.dismissLoading();
                if (apiResponse!=null&&StringUtils.isNotEmpty(apiResponse.message))
                    Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Persists a password-login result. The credentials and isLogin are written before the JSON is
     * parsed, so they stay set even when parsing throws. The member id (key "a") and token (key
     * "b") are only stored when the init bean exists. After they are saved, cookies are cleared
     * and then loadCommonInfo runs.
     */
    public static void saveLoginResult(Context context,String result,String username,String password) throws JSONException {
        MainApplication.preferenceHelper.setStringValueAndCommit("password", password);
        MainApplication.preferenceHelper.setStringValueAndCommit("userName", username);
        MainApplication.isLogin = true;
        JSONObject infoExchange = new JSONObject(result);
        ClientInfo clientInfo = (ClientInfo) PreferencesManager.readsharedPreferencesBean(context, "usersdkbean");
        if (clientInfo == null) {
            Toast.makeText(context, "sdk err", Toast.LENGTH_SHORT).show();
            DialogHelper.dismissLoading();
        } else {
            clientInfo.setMem_id(infoExchange.getString("a"));
            clientInfo.setUser_toke(infoExchange.getString("b"));
            PreferencesManager.saveSharedPreferencesBean(context, clientInfo, "usersdkbean");
            com.dalnelor.maingame.util.ApiClient.clearCookies(context);
            UserSession.loadCommonInfo(context);
        }
    }
    /**
     * Runs the OAuth login at once when the SDK is already initialized. Otherwise it calls
     * requestInit first and logs in from that success callback. An init failure shows the server
     * message, if there is one, and opens WXEntryActivity.
     */
    public static void loginOauthWhenReady(final Context context, final String server, final String productDesc, final String productName, final String username, final String password, final String payway){
        // 执行 init
        if (MainApplication.isSdkInitialized) {
            loginOauthAndSave(context,server,productDesc,productName,username,password,payway);
        } else {
            SdkManager.getInstance(context).requestInit(context, new PayCallback() {
                public void onSuccess(ApiResponse apiResponse) {
                    DialogHelper.dismissLoading();
                    loginOauthAndSave(context,server,productDesc,productName,username,password,payway);
                }

                public void onFailure(ApiResponse apiResponse) {
                    DialogHelper.dismissLoading();
                    if (apiResponse!=null&&StringUtils.isNotEmpty(apiResponse.message)) {
                        Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                    ActivityStack.getInstance().startActivity(WXEntryActivity.class);
                }
            });
        }
    }
    /**
     * On success this stores the open id (the username argument) under "oppid" and payway under
     * "wx". It then merges the member id and token into the stored ClientInfo. A JSON error opens
     * WXEntryActivity. A failure shows the server message, or R.string.errormsg when there is
     * none, and also opens WXEntryActivity.
     */
    public static void loginOauthAndSave(final Context context,final String server,
                                         final String productDesc,final String productName,final String username,final String password,final String payway){
        LoginRequest.requestLoginOauth(username, password, payway,
                server, productDesc, productName, context, new PayCallback() {
                    public void onSuccess(ApiResponse apiResponse) {
                        if (apiResponse != null) {
                            String result = apiResponse.data;
                            Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                            // isLogin is set before the data is parsed, so it stays true when
                            // parsing fails.
                            MainApplication.isLogin = true;
                            try {
                                JSONObject infoExchange = new JSONObject(result);
                                MainApplication.preferenceHelper.setStringValueAndCommit("oppid", username);
                                MainApplication.preferenceHelper.setStringValueAndCommit("wx", payway);
                                ClientInfo clientInfo = (ClientInfo) PreferencesManager.readsharedPreferencesBean(context, "usersdkbean");
                                if (clientInfo == null) {
                                    Toast.makeText(context, "sdk err", Toast.LENGTH_SHORT).show();
                                    DialogHelper.dismissLoading();
                                    // Returning here skips the token save and loadCommonInfo.
                                    // isLogin and the "oppid" and "wx" values are already written.
                                    return;
                                }
                                clientInfo.setMem_id(infoExchange.getString("a"));
                                clientInfo.setUser_toke(infoExchange.getString("b"));
                                PreferencesManager.saveSharedPreferencesBean(context, clientInfo, "usersdkbean");
                                UserSession.loadCommonInfo(context);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ActivityStack.getInstance().startActivity(WXEntryActivity.class);
                            }
                        }

                    }

                    public void onFailure(ApiResponse apiResponse) {
                        DialogHelper.dismissLoading();
                        if (apiResponse != null && StringUtils.isNotEmpty(apiResponse.message)) {
                            Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(context, R.string.errormsg, Toast.LENGTH_SHORT).show();
                        ActivityStack.getInstance().startActivity(WXEntryActivity.class);
                    }
                });
    }
    /**
     * Adds the fields every request shares and signs them, and every build method calls it last.
     * Missing device info falls back to empty strings. api_token signs the method name with the
     * current time and the app key, so each call produces a new token. params_key is computed from
     * getParamsString after every other field is set, so a field set after this call is sent but
     * not signed.
     */
    public static void fillCommonParams(ParamsBuilder builder,String method) {
        builder.setAppid(MainApplication.appId);
        if (MainApplication.deviceInfo != null) {
            builder.setImei(MainApplication.deviceInfo.imei);
            builder.setDeviceinfo(MainApplication.deviceInfo.deviceInfo);
            builder.setUserua(MainApplication.deviceInfo.userUa);
        } else {
            builder.setImei("");
            builder.setDeviceinfo("");
            builder.setUserua("");
        }
        builder.setFrom("1");
        builder.setAgentgame(MainApplication.agentGame);
        builder.setCode("" + SignUtil.signSalt);
        builder.setClient_id("" + MainApplication.clientId);
        builder.setApi_token(SignUtil.sign(method, System.currentTimeMillis(), MainApplication.appKey));
        builder.setIpaddrid(MainApplication.ipAddrId);
        String params_key = SignUtil.signWithSalt(builder.getParamsString(), MainApplication.appKey);
        builder.setParams_key(params_key);
    }
    /**
     * Posts the member id and token to the logout URL and uses the dispatch overload that takes no
     * context or tag.
     */
    public static void requestLogout(String mem_id,String usertoken,final Context context ,String value,final PayCallback callback) {
            Object requestParams = buildLogoutParams(mem_id,usertoken);
            final String paramStr = requestParams.toString();
            new JsonPostTask() {
                @Override
                protected void onPostExecute(Object result) {
                    handleResponse((String) result);
                }

                protected void handleResponse(String result ) {
                    ResultDispatcher.dispatch(1, result, callback);
                }
            }.executeOnExecutor(MainApplication.executor,context, ApiUrls.LOGOUT_URL, paramStr, true , true , true , true );
    }

    private static Object buildLogoutParams(String mem_id, String usertoken) {
        ParamsBuilder builder =new ParamsBuilder();
        builder.setUserid(mem_id);
        builder.setUser_token(usertoken);
        fillCommonParams(builder,"logout");
        return builder.buildParams();
    }
}
