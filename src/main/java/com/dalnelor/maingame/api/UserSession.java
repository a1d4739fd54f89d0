/*
 * Manages the signed-in user's local session and several account requests: it reads and writes the
 * cached UserBean, handles login and logout, and keeps comma-joined subscription and gift lists in
 * preferences. Login runs through loadCommonInfo, which stores the session id and calls
 * fetchUserInfo. fetchUserInfo parses the user and hands it to handleLogin, which caches the bean,
 * binds analytics and push, starts the heartbeat and calls loadSubscriptionGifts to fill the
 * "GameSubscription" and "Gift" preferences. logout undoes that work and clears the same keys. The
 * remaining methods send the SMS code, daily sign-in and sign-in history requests, and report back
 * through toasts, DialogHelper's loading dialog and EventBus events.
 */
package com.dalnelor.maingame.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.dalnelor.maingame.MainApplication;
import com.dalnelor.maingame.R;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.bean.Note;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.bean.Item;
import com.dalnelor.maingame.bean.Marker;
import com.dalnelor.maingame.bean.TypeCodes;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.activity.me.RegisterAccountActivity;
import com.dalnelor.maingame.activity.me.RegisterActivity;
import com.dalnelor.maingame.activity.me.SignActivity;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.AppLog;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.util.DateUtil;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.util.ToastUtil;
import com.dalnelor.maingame.util.StringUtils;
import com.dalnelor.maingame.toolviews.DialogHelper;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.utilnet.SdkManager;
import com.dalnelor.maingame.wxapi.WXEntryActivity;
import common.app.util.ActivityStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static members, so every caller shares the same preference-backed state and the single
 * signPopup reference.
 */
public class UserSession {
    /**
     * Most recent popup created by showSignPopup. The close button listener reads this field when
     * it is clicked, so it dismisses whichever popup was created last.
     */
    private static PopupWindow signPopup = null;

    /**
     * Returns the bean cached under "userBean", or null when none is stored or the read fails. A
     * failed read deletes the stored bean and runs logout, so the app drops to a signed-out state
     * instead of failing on the same data again.
     */
    public static UserBean getUserBean(Context context) {
        UserBean bean = null;
        try {
            bean = (UserBean) PreferencesManager.readsharedPreferencesBean(context, "userBean");
        } catch (Exception e) {
            //发生异常的时候将假数据赋空
            PreferencesManager.deleteBean(context, "userBean");
            logout(context);
        }
        return bean;
    }

    /**
     * Closes any loading dialog first so it does not stay on top of the login screen, then opens
     * LoginActivity from the given context.
     */
    public static void toLogin(Context context) {
        DialogHelper.dismissLoading();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Clears what handleLogin set up: the analytics profile and push alias (only while a user bean
     * is still cached), session and credential preferences, cached beans, cookies and the
     * heartbeat. Subscribers learn of the change through Marker, Counts(1), TypeCodes and a
     * refresh Item event.
     */
    public static void logout(Context context) {
        UserBean userBean = getUserBean(context);
        if (userBean != null) {
            MobclickAgent.onProfileSignOff();
            // A failure to remove the alias is only printed, so the rest of the sign-out still
            // runs.
            try {
                ((MainApplication) context.getApplicationContext()).pushAgent.deleteAlias(userBean.getId(), userBean.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Emptying JSESSIONID and "per" here, together with clearCookies below, leaves no stored
        // session for the next request.
        MainApplication.preferenceHelper.setStringValueAndCommit("JSESSIONID", "");
        MainApplication.preferenceHelper.setStringValueAndCommit("per", "");
        EventBus.getDefault().post(new Marker());
        MainApplication.preferenceHelper.setStringValueAndCommit("password", "");//密码
        // This check must run before "oppid" is cleared a few lines down. The user name is wiped
        // only when "oppid" was set; otherwise it is kept.
        if (StringUtils.isNotEmpty(MainApplication.preferenceHelper.getStringValue("oppid", ""))) {
            MainApplication.preferenceHelper.setStringValueAndCommit("userName", "");//用户名
        }
        MainApplication.preferenceHelper.setStringValueAndCommit("oppid", "");//退出清空openid
        MainApplication.preferenceHelper.setStringValueAndCommit("wx", "");//退出清空wx对象
        // These are the keys that loadSubscriptionGifts fills. Emptying them makes isSubscribed
        // and hasGift return false until the next login.
        MainApplication.preferenceHelper.setStringValueAndCommit("GameSubscription", "");//退出清空游戏订阅数据
        MainApplication.preferenceHelper.setStringValueAndCommit("Gift", "");//退出清空游戏礼包数据
        //清楚用户信息
        PreferencesManager.deleteBean(context, "userBean");
        //清楚sdk数据
        PreferencesManager.deleteBean(context, "usersdkbean");
        // Reset here; loadCommonInfo sets it back to true on a successful response.
        MainApplication.isNetworkReady = false;
        //计数
        EventBus.getDefault().post(new Counts(1));
        EventBus.getDefault().post(new TypeCodes());
        Item item = new Item();
        item.setTitle("refresh");
        // The same TypeCodes and refresh pair that loadSubscriptionGifts posts, so listeners
        // reload for the signed-out state.
        EventBus.getDefault().post(item);
        ApiClient.clearCookies(context);
        MainApplication.isSdkInitialized = false;
        SdkManager.stopHeartbeat();
    }

    /**
     * Copies only non-empty values for nickname, qq, gender, LogoFile (stored as the avatar) and
     * slogan onto the cached bean, then writes the bean back. Other keys are ignored. An empty or
     * null map leaves the fields unchanged, but the bean is still saved.
     */
    public static void updateUserInfo(Context mContext, Map<String, String> extraInfo) {
        UserBean userBean = getUserBean(mContext);
        if (userBean != null && extraInfo != null && extraInfo.size() > 0) {
            if (StringUtils.isNotEmpty(extraInfo.get("nickname")))
                userBean.setNickname(extraInfo.get("nickname"));
            if (StringUtils.isNotEmpty(extraInfo.get("qq")))
                userBean.setQq(extraInfo.get("qq"));
            if (StringUtils.isNotEmpty(extraInfo.get("gender")))
                userBean.setGender(extraInfo.get("gender"));
            if (StringUtils.isNotEmpty(extraInfo.get("LogoFile")))
                userBean.setAvatar(extraInfo.get("LogoFile"));
            if (StringUtils.isNotEmpty(extraInfo.get("slogan")))
                userBean.setSlogan(extraInfo.get("slogan"));
        }
        PreferencesManager.saveSharedPreferencesBean(mContext, userBean, "userBean");
    }

    /**
     * First step of login: posts the session id from AccountUtils and a fixed site id. This
     * endpoint answers with "_Status" and "_Message". Status 1 stores the session id from the
     * response headers, marks the network ready and calls fetchUserInfo without a callback, which
     * then calls handleLogin. Any other status only shows the server message.
     */
    public static void loadCommonInfo(final Context context) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("huoshuid", AccountUtils.getSessionId());
        params.put("siteid", "124");
        ApiClient.getInstance().post(context, ApiUrls.COMMON_INFO_URL,
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String result = new String(response);
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(result);
                            // Both keys are required. If either is missing, a JSONException is
                            // thrown and the logout branch below runs.
                            int status = jsonObject.getInt("_Status");
                            String msg = jsonObject.getString("_Message");
                            if (status == 1) {
                                // The session id is saved before fetchUserInfo is sent, so it is
                                // already in place when that request is made.
                                ApiClient.saveSessionId(headers);
                                MainApplication.isNetworkReady = true;
                                fetchUserInfo(context, null);
                            } else {
                                ToastUtil.getInstance().show(context, msg, null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogHelper.dismissLoading();
                            // A body that is not valid JSON is treated as a failed login: the
                            // session is cleared, WXEntryActivity is closed and a parse-error
                            // toast is shown.
                            UserSession.logout(context);
                            ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
                            ToastUtil.getInstance().show(context, context.getResources().getString(R.string.jsonerrormsg), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        // Any exception thrown while reporting the failure is swallowed by the
                        // empty catch below.
                        try {
                            // A null body becomes "", so the generic error text is shown instead
                            // of an empty toast.
                            String error = response == null ? "" : new String(response);
                            if (StringUtils.isNotEmpty(error))
                                ToastUtil.getInstance().show(context, error, null);
                            else
                                ToastUtil.getInstance().show(context, context.getResources().getString(R.string.errormsg), null);
                            DialogHelper.dismissLoading();
                            ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
                        } catch (Exception e1) {
                        }
                    }
                });
    }

    /**
     * Requests the current user's data through the cookie client. With a callback, the raw body
     * goes to callback.onSuccess, or the fixed "no data" text goes to onFailure, and nothing else
     * happens. Without a callback, the body is parsed using the "status", "msg" and "data" keys,
     * the result goes to handleLogin, and WXEntryActivity is closed on every path.
     */
    public static void fetchUserInfo(final Context context, final StringCallback callback) {
        CookieApiClient.getInstance(context).post(context,
                ApiUrls.USER_INFO_URL, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String result = new String(response);
                        // A caller that passes a callback takes over parsing, dismissing the
                        // loading dialog and any login handling.
                        if (callback != null) {
                            callback.onSuccess(result);
                        } else {
                            if (StringUtils.isNotEmpty(result)) {
                                JSONObject jsonObject = null;
                                Gson gson = new Gson();
                                UserBean userBean = null;
                                try {
                                    jsonObject = new JSONObject(result);
                                    int status = jsonObject.getInt("status");
                                    String msg = jsonObject.getString("msg");
                                    if (status == 1) {
                                        // "data" is read as a string and then mapped onto UserBean
                                        // with Gson.
                                        userBean = gson.fromJson(jsonObject.getString("data"), UserBean.class);
                                        if (userBean != null) {
                                            // duobao_mysnatch gets its own preference key here,
                                            // before handleLogin saves the whole bean.
                                            MainApplication.preferenceHelper.setStringValueAndCommit("duobao_mysnatch", userBean.getDuobao_mysnatch());
                                        }
                                    } else {
                                        ToastUtil.getInstance().show(context, msg, null);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
                                }
                                // Runs even when status is not 1 or the JSON failed to parse. In
                                // those cases userBean is null and handleLogin only dismisses the
                                // loading dialog.
                                handleLogin(context, userBean);
                                ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
                            } else {
                                DialogHelper.dismissLoading();
                                AppLog.logInfo("sdkuserinfo = ", "没有数据");//没有数据
                                ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        // Failure follows the same two routes as success: the callback gets the
                        // fixed text, or else the dialog and WXEntryActivity are closed.
                        if (callback != null) {
                            callback.onFailure("没有数据");
                        } else {
                            AppLog.logInfo("sdkuserinfo = ", "没有数据");//没有数据
                            DialogHelper.dismissLoading();
                            ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
                        }
                    }
                });
    }

    /**
     * Completes a login with a parsed bean; a null bean only dismisses the loading dialog.
     * Otherwise the bean is cached, Counts(1) and Marker are posted, and the login, register and
     * WXEntryActivity screens are finished. Subscriptions and gifts are then loaded, analytics and
     * push are bound to the user id, isLoginChecked is set and the heartbeat starts.
     */
    public static void handleLogin(Context mContext, UserBean userBean) {
        DialogHelper.dismissLoading();
        if (userBean != null) {
            //保存登录成功后用户信息到缓存
            PreferencesManager.saveSharedPreferencesBean(mContext, userBean, "userBean");
            //计数
            EventBus.getDefault().post(new Counts(1));
            EventBus.getDefault().post(new Marker());
            ActivityStack.getInstance().finishActivity(LoginActivity.class);
            ActivityStack.getInstance().finishActivity(RegisterAccountActivity.class);
            ActivityStack.getInstance().finishActivity(RegisterActivity.class);
            ActivityStack.getInstance().finishActivity(WXEntryActivity.class);
            //登录成功后加载已订阅的游戏和已领取的礼包
            loadSubscriptionGifts(mContext);
            MobclickAgent.onProfileSignIn(userBean.getId());
            // Push binding is skipped when the application's pushAgent is null. logout instead
            // wraps deleteAlias in a try block.
            if (((MainApplication) mContext.getApplicationContext()).pushAgent != null) {
                ((MainApplication) mContext.getApplicationContext()).pushAgent.setAlias(userBean.getId(), userBean.getId());
                AppLog.logInfo("友盟推送绑定ID：", userBean.getId());
            }
            MainApplication.isLoginChecked = true;
            // Paired with SdkManager.stopHeartbeat in logout.
            SdkManager.startHeartbeat(mContext);
        }
    }

    /**
     * Parses a login response body and returns the user on status 1, otherwise null. Status -240
     * restarts the login through SdkManager with the given loginType and shows the message; other
     * statuses only show the message. Malformed JSON is thrown to the caller. handleLogin is not
     * called here, so the caller must pass the result on.
     */
    public static UserBean parseLoginResponse(Context context, String result, String loginType) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        int status = jsonObject.getInt("status");
        String msg = jsonObject.getString("msg");
        UserBean userBean = null;
        if (status == 1) {
            userBean = new Gson().fromJson(jsonObject.getString("data"), UserBean.class);
            if (userBean != null) {
                MainApplication.preferenceHelper.setStringValueAndCommit("duobao_mysnatch", userBean.getDuobao_mysnatch());
            }
        } else if (status == -240) {
            SdkManager.getInstance(context).restartToLogin(context, loginType, false);
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return userBean;
    }

    /**
     * Asks the server to send an SMS code to tel using smsTemplate. The server message is toasted
     * for every parsed status. Only status 1 starts the resend countdown on button, and -240
     * restarts the login with the type "msgcode".
     */
    public static void requestSmsCode(final Context mContext, final String smsTemplate, String tel, final Button button) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile",
                tel);
        params.put("smstemp", smsTemplate);
        CookieApiClient.getInstance(mContext).post(mContext, ApiUrls.SEND_SMS_CODE_URL, params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String result = new String(response);
                        // Dismissed before parsing, so the dialog closes for both good and
                        // malformed bodies.
                        DialogHelper.dismissLoading();
                        AppLog.logInfo("msgcode", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            String msg = jsonObject.getString("msg");
                            if (status == 1) {
                                startResendCountdown(button);
                            } else if (status == -240) {
                                SdkManager.getInstance(mContext).restartToLogin(mContext, "msgcode", false);
                            }
                            ToastUtil.getInstance().show(mContext, msg, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.getInstance().show(mContext, mContext.getResources().getString(R.string.jsonerrormsg), null);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(mContext, mContext.getResources().getString(R.string.errormsg), null);
                    }
                });
    }

    /**
     * Locks button for 100 seconds with a one-second tick, showing the seconds left, then
     * re-enables it. The text uses integer division, so 99500 ms left shows as 99. With a null
     * button the timer still runs but touches no view.
     */
    private static void startResendCountdown(final Button button) {
        new CountDownTimer(100 * 1000, 1 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (button != null) {
                    // Clickable state and background are set again on every tick, so the button
                    // stays locked for the whole countdown.
                    button.setClickable(false);
                    button.setBackgroundResource(R.drawable.me_msg_button_backgound);
                    button.setText((millisUntilFinished / 1000) + "秒后重新获取");
                }
            }

            @Override
            public void onFinish() {
                if (button != null) {
                    button.setClickable(true);
                    button.setBackgroundResource(R.drawable.me_register_button_backgound);
                    button.setText("重新获取");
                }
            }
        }.start();
    }

    /**
     * Loads the user's subscribed game ids and claimed gifts after login and stores them as
     * comma-joined strings for isSubscribed, hasGift and getGiftCode to read. Every successful
     * HTTP response, whatever its status, ends by posting TypeCodes and a refresh Item. A failed
     * request only closes the loading dialog.
     */
    public static void loadSubscriptionGifts(Context mContext) {
        ApiClient.getInstance().post(mContext, ApiUrls.MEMBER_SUBSCRIBE_GIFT_URL,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        String result = new String(response);
                        String gameIds = "";
                        String giftCodes = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("_Status");
                            // A status other than 1 writes nothing, so both preferences keep their
                            // previous values.
                            if (status == 1) {
                                // "_RESULT" is read as a string and parsed again as its own JSON
                                // object.
                                String data = jsonObject.getString("_RESULT");
                                JSONObject item = new JSONObject(data);
                                //已经订阅的游戏id列表
                                gameIds = item.getString("gameid");
                                // gameid is stored exactly as sent; isSubscribed and
                                // removeSubscription split it on commas later.
                                String gifts = item.getString("gift");
                                JSONArray giftArray = new JSONArray(gifts);
                                // Flattens the gift array into "id&code" entries joined by commas.
                                // For example, giftid 7 with giftcode A1 and giftid 9 with
                                // giftcode B2 give "7&A1,9&B2".
                                for (int i = 0; i < giftArray.length(); i++) {
                                    JSONObject giftObject = giftArray.getJSONObject(i);
                                    String giftid = giftObject.getString("giftid");
                                    String giftcode = giftObject.getString("giftcode");
                                    String gift = giftid + "&" + giftcode;
                                    // A comma is added only when giftCodes already holds an entry,
                                    // so the string never starts with a comma.
                                    if (StringUtils.isNotEmpty(giftCodes)) {
                                        gift = giftCodes + "," + gift;
                                    }
                                    giftCodes = gift;
                                }
                                //存储已经订阅的游戏
                                MainApplication.preferenceHelper.setStringValueAndCommit("GameSubscription", gameIds);
                                AppLog.logInfo("已经订阅的游戏", gameIds);
                                //已经领取的礼包数据
                                MainApplication.preferenceHelper.setStringValueAndCommit("Gift", giftCodes);
                                AppLog.logInfo("已经领取的礼包", giftCodes);
                                DialogHelper.dismissLoading();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a parse error, whatever was read so far is stored. If gameid was
                            // read before the gift array failed, GameSubscription gets those ids
                            // and Gift gets the entries built up to that point, which may be none.
                            MainApplication.preferenceHelper.setStringValueAndCommit("GameSubscription", gameIds);
                            MainApplication.preferenceHelper.setStringValueAndCommit("Gift", giftCodes);
                            DialogHelper.dismissLoading();
                        }
                        DialogHelper.dismissLoading();
                        EventBus.getDefault().post(new TypeCodes());
                        Item item = new Item();
                        item.setTitle("refresh");
                        EventBus.getDefault().post(item);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                        DialogHelper.dismissLoading();
                    }
                });
    }

    /**
     * 是否订阅游戏
     */
    public static boolean isSubscribed(String gameId) {
        // True only when gameId equals one comma-separated entry exactly, so "5" is not found in
        // "15,25". An empty preference gives false.
        boolean isSub = false;
        String gameIds = MainApplication.preferenceHelper.getStringValue("GameSubscription", "");
        if (StringUtils.isNotEmpty(gameIds)) {
            String[] gids = gameIds.split(",");
            for (String gid : gids) {
                if (gid.equals(gameId)) { //= 则订阅该游戏
                    return true;//直接返回
                }
            }
        }
        return isSub;
    }

    /**
     * 新增一个游戏订阅
     */
    public static void addSubscription(String gameId) {
        // Appends without checking for duplicates: adding "5" to "5" stores "5,5".
        // removeSubscription drops every copy.
        String gameIds = MainApplication.preferenceHelper.getStringValue("GameSubscription", "");
        if (StringUtils.isNotEmpty(gameIds)) {//已经订阅过其他游戏
            gameIds = gameIds + "," + gameId;//拼接
        } else {//还未订阅游戏
            gameIds = gameId;//赋值
        }
        //存储
        MainApplication.preferenceHelper.setStringValueAndCommit("GameSubscription", gameIds);
    }

    /**
     * 取消订阅游戏
     */
    public static void removeSubscription(String gameId) {
        // Rebuilds the list without gameId. For example, "3,5,8" with gameId "5" becomes "3,8",
        // and removing the only id stores "". When nothing is stored, nothing is written.
        String gameIds = MainApplication.preferenceHelper.getStringValue("GameSubscription", "");
        String newGameIds = "";
        if (StringUtils.isNotEmpty(gameIds)) {
            String[] gids = gameIds.split(",");
            for (String gid : gids) {
                if (!gid.equals(gameId)) { //group 部位gameID的游戏id List加进去
                    if (StringUtils.isNotEmpty(newGameIds)) {
                        newGameIds = newGameIds + "," + gid;
                    } else {
                        newGameIds = gid;
                    }
                }
            }
            MainApplication.preferenceHelper.setStringValueAndCommit("GameSubscription", newGameIds);
        }
    }

    /**
     * 该礼包是否已领取
     */
    public static boolean hasGift(String giftId) {
        // Compares gifts by the id before the first "&" of each entry. With Gift set to
        // "7&A1,9&B2", hasGift("9") is true and hasGift("A1") is false. An entry without "&" is
        // compared as a whole.
        boolean isTaked = false;
        String giftStrs = MainApplication.preferenceHelper.getStringValue("Gift", ""); //从SharePreference获取gift数据  空则返回”“
        if (StringUtils.isNotEmpty(giftStrs)) {  //已经领取过礼包
            String[] gifts = giftStrs.split(",");
            for (String entry : gifts) {
                String[] parts = entry.split("&"); //礼包分割
                if (parts != null && parts.length > 0) {
                    if (parts[0].equals(giftId)) { //礼包id = 已领取id 返回已领取状态！
                        return true;
                    }
                }
            }
        }
        return isTaked;
    }

    /**
     * 获取已领取该礼包的取号码
     */
    public static String getGiftCode(String giftId) {
        // Returns the text after "&" in the first entry whose id matches. It returns "" when the
        // id is absent or the entry has no code part. With "7&A1,9&B2", getGiftCode("7") returns
        // "A1".
        String giftCode = "";
        String giftStrs = MainApplication.preferenceHelper.getStringValue("Gift", "");
        if (StringUtils.isNotEmpty(giftStrs)) {
            String[] gifts = giftStrs.split(",");
            for (String entry : gifts) {
                String[] parts = entry.split("&");
                if (parts != null && parts.length > 0) {
                    if (parts[0].equals(giftId) && parts.length > 1) {
                        return parts[1];
                    }
                }
            }
        }
        return giftCode;
    }

    /**
     * 新增一个已领取的礼包
     */
    public static void addGift(String giftEntry) {
        // giftEntry must already be in "id&code" form for hasGift and getGiftCode to find it. It
        // is appended without a duplicate check.
        String gifts = MainApplication.preferenceHelper.getStringValue("Gift", "");
        if (StringUtils.isNotEmpty(gifts)) {
            gifts = gifts + "," + giftEntry;
        } else {
            gifts = giftEntry;
        }
        MainApplication.preferenceHelper.setStringValueAndCommit("Gift", gifts);
    }

    /**
     * 每日签到
     */
    public static void signIn(final Context mContext, final View parentView) {
        // Sends the daily sign-in. On status 1 it shows the reward popup with the "Default" score,
        // sets "IsSign" to "1", and posts Counts(2) and a Note with today's date. Status -240
        // restarts the login with the type "MeGift". The server message is toasted after every
        // parsed response.
        ApiClient.getInstance().post(mContext, ApiUrls.SDK_SIGNIN_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("_Status");
                    String msg = jsonObject.getString("_Message");
                    if (status == 1) {
                        DialogHelper.dismissLoading();
                        String signin_days = jsonObject.getString("signin_days");
                        // "score" must be an object with both "Default" and "Experience". If any
                        // key is missing, the JSON error toast is shown and no popup appears.
                        JSONObject score = jsonObject.getJSONObject("score");
                        String default_score = score.getString("Default");//签到分数
                        String current_score = score.getString("Experience");//用户当前经验
                        showSignPopup(mContext, current_score, default_score, parentView);
                        //标示我的游戏已经签到
                        MainApplication.preferenceHelper.setStringValueAndCommit("IsSign", "1");
                        //计数
                        EventBus.getDefault().post(new Counts(2));
                        //签到后 是签到的时间  给签到刷新
                        EventBus.getDefault().post(new Note(DateUtil.todayDate()));
                    } else if (status == -240) {
                        DialogHelper.dismissLoading();
                        SdkManager.getInstance(mContext).restartToLogin(mContext, "MeGift", false);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(mContext, msg, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(mContext, mContext.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(mContext, mContext.getResources().getString(R.string.errormsg), null);
            }
        });
    }

    /**
     * 签到成功后弹出的dialg
     */
    public static void showSignPopup(Context mContext, String current_score, String get_score, View parentView) {
        // mContext must be an Activity, because its layout inflater is reached through a cast.
        // parentView only anchors the popup, which fills the screen and is centred.
        View contentView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialogpointanima, null);
        RelativeLayout background = contentView.findViewById(R.id.bg_relative);
        background.setBackgroundDrawable(ImageUtil.getBitmapDrawable(mContext, R.mipmap.sign_bg));
        ImageView pointImage = contentView.findViewById(R.id.sign_jbimgage);
        pointImage.setBackgroundDrawable(ImageUtil.getBitmapDrawable(mContext, R.mipmap.sign_jb));
        ImageView closeButton = contentView.findViewById(R.id.sign_pop_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signPopup != null) {
                    signPopup.dismiss();
                }
            }
        });
        TextView text_point = contentView.findViewById(R.id.point);
        text_point.setText("恭喜您获得 " + get_score + "积分");
        // Assigned before the popup is shown, so the close listener above can find it.
        signPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        signPopup.update();
        signPopup.setBackgroundDrawable(dw);
        if (signPopup.getBackground() != null) {
            signPopup.getBackground().setAlpha(180);
        }
        // Set before showAtLocation, so the popup appears with outside touch and focus already
        // enabled.
        signPopup.setOutsideTouchable(true);
        signPopup.setFocusable(true);
        signPopup.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    /**
     * 打开签到页面
     */
    public static void openSignActivity(final Context mContext, final View view) {
        // Fetches the sign-in history and opens SignActivity with it. Each "signindate" is
        // rewritten in dashed form and added to this list, which is filled inside the response
        // handler. "keepSignInDay" is passed along too, or "" when the response lacks it. Status
        // -240 restarts the login with the type "MainActivity"; other statuses only show the
        // message.
        final ArrayList<String> signDaylist = new ArrayList<String>();
        ApiClient.getInstance().post(mContext, ApiUrls.SDK_SIGNIN_DATA_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String result = new String(response);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("_Status");
                    String msg = jsonObject.getString("_Message");
                    if (status == 1) {
                        String signdata = jsonObject.getString("_RESULT");
                        String keepSignInDay = "";
                        JSONArray arraysign = new JSONArray(signdata);
                        for (int i = 0; i < arraysign.length(); i++) {
                            JSONObject objectql = arraysign.getJSONObject(i);
                            String signindate = objectql.getString("signindate");
                            // Needs at least eight characters, which it splits 4-2-2 with dashes,
                            // so ABCDEFGH becomes ABCD-EF-GH.
                            signindate = signindate.substring(0, 4) + "-" + signindate.substring(4, 6) + "-" + signindate.substring(6, 8);
                            signDaylist.add(signindate);
                        }
                        if (jsonObject.has("keepSignInDay")) {
                            keepSignInDay = jsonObject.getString("keepSignInDay");
                        }
                        // The activity starts only after the whole array has been parsed. A JSON
                        // error part way through shows the parse-error toast and opens nothing.
                        Intent intent = new Intent(mContext, SignActivity.class);
                        intent.putStringArrayListExtra("signDaylist", signDaylist);
                        intent.putExtra("keepSignInDay", keepSignInDay);
                        mContext.startActivity(intent);
                        DialogHelper.dismissLoading();
                    } else if (status == -240) {
                        DialogHelper.dismissLoading();
                        SdkManager.getInstance(mContext).restartToLogin(mContext, "MainActivity", false);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        DialogHelper.dismissLoading();
                        ToastUtil.getInstance().show(mContext, msg, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogHelper.dismissLoading();
                    ToastUtil.getInstance().show(mContext, mContext.getResources().getString(R.string.jsonerrormsg), null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
                DialogHelper.dismissLoading();
                ToastUtil.getInstance().show(mContext, mContext.getResources().getString(R.string.errormsg), null);
            }
        });
    }


}
