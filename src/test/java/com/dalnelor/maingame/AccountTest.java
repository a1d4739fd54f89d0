/*
 * Robolectric end-to-end tests of the account screens. Each test launches the app, opens the me
 * tab, drives the real activities by clicking views and typing into fields, and waits for the
 * results from StubServer. Outcomes are read from the saved userBean and usersdkbean preferences,
 * from toasts, from started-activity intents and from screen texts. Helpers wrap the repeated
 * steps: AppHarness.follow starts whatever activity the last click asked for, and waitFor waits
 * for a condition, so most checks wait instead of asserting at once.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.PublicWebActivity;
import com.dalnelor.maingame.activity.me.BindPhoneActivity;
import com.dalnelor.maingame.activity.me.EditUserDataActivity;
import com.dalnelor.maingame.activity.me.ForgetPassWordActivity;
import com.dalnelor.maingame.activity.me.InvitefriendsActivity;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.activity.me.MeJiFenActivity;
import com.dalnelor.maingame.activity.me.MePtbActivity;
import com.dalnelor.maingame.activity.me.MessageActivity;
import com.dalnelor.maingame.activity.me.MyGameActivity;
import com.dalnelor.maingame.activity.me.MyGiftyActivity;
import com.dalnelor.maingame.activity.me.MySubscribeActivity;
import com.dalnelor.maingame.activity.me.RechargeActivity;
import com.dalnelor.maingame.activity.me.RegisterAccountActivity;
import com.dalnelor.maingame.activity.me.RegisterActivity;
import com.dalnelor.maingame.activity.me.SecurityActivity;
import com.dalnelor.maingame.activity.me.SettingActivtity;
import com.dalnelor.maingame.activity.me.SignActivity;
import com.dalnelor.maingame.activity.me.UpdateCheckPhoneActivity;
import com.dalnelor.maingame.activity.me.UpdatePassWordActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.UserBean;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageUtil;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.utilnet.SdkManager;
import com.dalnelor.maingame.wxapi.WXEntryActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import stubserver.StubServer;

import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /** The main screen with the me tab selected. */
    private static Activity meTab() throws Exception {
        // The isfirst preference is set before launch so that following the launch lands on
        // MainActivity, which the next assert requires.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        if (MainApplication.isSdkInitialized) {
            // Set by an earlier test's app; this app's start inits the SDK again: let it finish as a user would.
            AppHarness.waitFor(() -> saved(main, "usersdkbean"));
        }
        // The tab is part of main, so later helpers click me-tab entries on main itself.
        main.findViewById(R.id.me_tab).performClick();
        return main;
    }

    private static boolean saved(Context context, String bean) {
        // A bean counts as saved when the preferences file named after it holds a key of the same
        // name, e.g. file userBean with key userBean.
        return context.getSharedPreferences(bean, Context.MODE_PRIVATE).contains(bean);
    }

    /** Waits until the app's start-up SDK init has saved its client info. */
    private static void sdkInited(Context context) throws InterruptedException {
        // Both checks are needed: the flag alone may still be true from an earlier test, so the
        // saved client info is what shows that this app's init finished.
        AppHarness.waitFor(() -> MainApplication.isSdkInitialized && saved(context, "usersdkbean"));
    }

    /**
     * setText fires text watchers once, with no key events and no change of focus.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and starts the activity the click asked for. */
    private static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return AppHarness.follow(from);
    }

    /** Waits until the activity asks for another one, then starts it. */
    private static Activity waitAndFollow(Activity from) throws Exception {
        AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return AppHarness.follow(from);
    }

    private static void waitForToast(String text) throws InterruptedException {
        // showedToast matches any toast shown so far, so this also passes for a toast shown before
        // the wait began.
        AppHarness.waitFor(() -> ShadowToast.showedToast(text));
    }

    /** The SMS code the stub sent to the phone (what the user reads on it). */
    private static String smsSentTo(String mobile) throws InterruptedException {
        // The stub records each code under its mobile number in the sms object of the account
        // area; the wait covers a send request still in flight.
        AppHarness.waitFor(() -> StubServer.area("account").getAsJsonObject("sms").has(mobile));
        return StubServer.area("account").getAsJsonObject("sms").get(mobile).getAsString();
    }

    /** Logs in on the login screen that the me tab opens. */
    private static Activity loginOnScreen(Activity main, String user, String password) throws Exception {
        // While logged out, me_user_relative leads to the login screen; the wait is on main's
        // preferences, because the saved bean is what marks the login as done.
        Activity login = open(main, R.id.me_user_relative);
        type(login, R.id.me_login_phone, user);
        type(login, R.id.me_login_password, password);
        login.findViewById(R.id.me_login_button).performClick();
        AppHarness.waitFor(() -> saved(main, "userBean"));
        return login;
    }

    /** Writes a small JPEG (a picked or cropped photo). */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 120x120 bitmap written as a JPEG at quality 90 gives a real image file
            // without needing an asset.
            Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void meTabShowsTheUserAndOpensEveryMeScreen() throws Exception {
        Activity main = meTab();
        // Logged out, the username line shows the login prompt and clicking it asks for
        // LoginActivity; getNextStartedActivity consumes that intent so the loop below never sees
        // it.
        assertEquals("登录/注册", text(main, R.id.me_username));
        main.findViewById(R.id.me_user_relative).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The header refreshes asynchronously after the login, so the nickname is waited for
        // before the integral and remain lines are compared with the saved bean.
        AppHarness.login(main);
        UserBean user = UserSession.getUserBean(main);
        AppHarness.waitFor(() -> "玩家一号".equals(text(main, R.id.me_username)));
        assertEquals("积分 " + user.getIntegral(), text(main, R.id.me_integral));
        assertEquals("平台币 " + user.getRemain(), text(main, R.id.me_remain));
        // ids and screens are parallel arrays where ids[i] must open screens[i]; once logged in,
        // both me_user_relative and me_entry_userdata open EditUserDataActivity.
        int[] ids = {R.id.me_user_relative, R.id.me_entry_setting, R.id.me_entry_message, R.id.me_entry_subscribe,
                R.id.me_entry_game, R.id.me_entry_gift, R.id.me_entry_jifen, R.id.me_entry_ptb, R.id.me_entry_recharge,
                R.id.me_entry_invite, R.id.me_entry_userdata, R.id.me_entry_sign};
        Class<?>[] screens = {EditUserDataActivity.class, SettingActivtity.class, MessageActivity.class,
                MySubscribeActivity.class, MyGameActivity.class, MyGiftyActivity.class, MeJiFenActivity.class,
                MePtbActivity.class, RechargeActivity.class, InvitefriendsActivity.class, EditUserDataActivity.class,
                SignActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // Each click waits because some entries start their screen only after async work;
            // consuming the intent afterwards keeps the next iteration's peek from seeing it.
            AppHarness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void passwordLoginShowsTheServersMessageOnAWrongPasswordAndLogsOut() throws Exception {
        Activity main = meTab();
        Activity login = open(main, R.id.me_user_relative);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.me_login_phone, "player1");
        type(login, R.id.me_login_password, "wrong1");
        login.findViewById(R.id.me_login_button).performClick();
        // The toast text comes from the stub's reply; the same login screen stays open and is
        // reused below without being reopened.
        waitForToast("密码错误");
        assertFalse(saved(main, "userBean"));

        type(login, R.id.me_login_password, "pass123");
        login.findViewById(R.id.me_login_button).performClick();
        AppHarness.waitFor(() -> "玩家一号".equals(text(main, R.id.me_username)));
        // A successful login closes the login screen and saves the username that was typed.
        assertTrue(login.isFinishing());
        assertEquals("player1", UserSession.getUserBean(main).getUsername());

        Activity settings = open(main, R.id.me_entry_setting);
        settings.findViewById(R.id.login_out).performClick();
        // Logging out goes through a confirmation dialog, and only its confirm button logs the
        // user out.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm).performClick();
        AppHarness.waitFor(() -> settings.isFinishing());
        assertFalse(saved(main, "userBean"));
        // Logout also clears the stored password preference, not only the saved bean.
        assertEquals("", MainApplication.preferenceHelper.getStringValue("password", ""));
        AppHarness.waitFor(() -> "登录/注册".equals(text(main, R.id.me_username)));
    }

    @Test
    public void qqLogin() throws Exception {
        Activity main = meTab();
        Activity login = open(main, R.id.me_user_relative);
        // The stub's QQ user is told apart by the qq_ username prefix, the QQ nickname prefix and
        // gender 1.
        login.findViewById(R.id.me_login_qq).performClick();
        AppHarness.waitFor(() -> saved(main, "userBean"));
        UserBean user = UserSession.getUserBean(main);
        assertTrue(user.getUsername().startsWith("qq_"));
        assertTrue(user.getNickname().startsWith("QQ"));
        assertEquals("1", user.getGender());
        // For this user the header shows the nickname, compared here with the saved one.
        AppHarness.waitFor(() -> user.getNickname().equals(text(main, R.id.me_username)));
        assertTrue(login.isFinishing());
    }

    /** A QQ login whose SDK client info is gone (its init reply was unreadable) says so, and logs nobody in. */
    @Test
    public void qqLoginWithoutTheSdkClientInfoSaysSo() throws Exception {
        Activity main = meTab();
        // Waits for the start-up init first, so an init still running cannot save the client info
        // again after the deletion below.
        sdkInited(main);
        PreferencesManager.deleteBean(main, "usersdkbean");
        open(main, R.id.me_user_relative).findViewById(R.id.me_login_qq).performClick();
        // The toast is the only response; no user is saved.
        waitForToast("sdk err");
        assertFalse(saved(main, "userBean"));
    }

    /** An SDK init that fails, with an error status and then with a page that is no JSON, is tried again for the login. */
    @Test
    public void aFailedSdkInitIsTriedAgainAndLogsTheUserIn() throws Exception {
        Activity main = meTab();
        sdkInited(main);
        Activity login = open(main, R.id.me_user_relative);
        type(login, R.id.me_login_phone, "player1");
        type(login, R.id.me_login_password, "pass123");
        // as after a logout; no earlier failure counts against this login
        MainApplication.isSdkInitialized = false;
        // retryCount is private and static, so reflection is the only way to reach it; it is set
        // to 0 here and again in finally, so later tests also start from zero.
        Field retries = SdkManager.class.getDeclaredField("retryCount");
        retries.setAccessible(true);
        retries.setInt(null, 0);
        // Two queued failures for the init URL, first a 500 with no body and then a 200 whose body
        // is HTML, so the login can finish only after a third init attempt.
        StubServer.failNext(ApiUrls.SDK_INIT_URL, 500, null);
        StubServer.failNext(ApiUrls.SDK_INIT_URL, 200, "<html>稍后再试</html>");
        try {
            login.findViewById(R.id.me_login_button).performClick();
            // each retry waits a second
            AppHarness.waitFor(() -> {
                // Each check advances the main looper by 200 ms; with a one-second wait per retry,
                // the two retries need about ten checks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                return saved(main, "userBean");
            });
            assertEquals("player1", UserSession.getUserBean(main).getUsername());
        } finally {
            retries.setInt(null, 0);
        }
    }

    /** The common info that a login asks for fails with no body: the error shows. */
    @Test
    public void aCommonInfoFailureWithNoBodyShowsTheError() throws Exception {
        Activity main = meTab();
        Activity login = open(main, R.id.me_user_relative);
        type(login, R.id.me_login_phone, "player1");
        type(login, R.id.me_login_password, "pass123");
        // Queued just before the click, so the failure falls on a request made by this login.
        StubServer.failNext(ApiUrls.COMMON_INFO_URL, 304, null);
        login.findViewById(R.id.me_login_button).performClick();
        waitForToast("网络请求失败，请稍后再试");
        assertFalse(saved(main, "userBean"));
    }

    /** A stored user that can't be read as one is dropped, by one logout. */
    @Test
    public void anUnreadableStoredUserIsDropped() {
        Context app = RuntimeEnvironment.getApplication();
        // Runs on the bare application with no activity; a plain string saved under the userBean
        // name cannot be read as a UserBean, and reading it both returns null and removes the
        // entry.
        PreferencesManager.saveSharedPreferencesBean(app, "not a user", "userBean");
        assertNull(UserSession.getUserBean(app));
        assertFalse(saved(app, "userBean"));
    }

    @Test
    public void weChatLogin() throws Exception {
        Activity main = meTab();
        Activity login = open(main, R.id.me_user_relative);
        login.findViewById(R.id.me_login_wx).performClick();
        // The intent the WeChat button started is the one given to a new WXEntryActivity, which
        // passes it to wxApi in onCreate.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        AppHarness.waitFor(() -> saved(main, "userBean"));
        assertTrue(UserSession.getUserBean(main).getUsername().startsWith("wx_"));
        // The entry activity stays open through the OAuth login and is finished together with the
        // login screen at its end, so the test waits for both.
        AppHarness.waitFor(() -> entry.isFinishing() && login.isFinishing());
    }

    @Test
    public void registerByPhoneWithTheSmsCodeAndReadTheProtocol() throws Exception {
        Activity main = meTab();
        Activity register = open(open(main, R.id.me_user_relative), R.id.me_to_register);
        assertTrue(register instanceof RegisterActivity);
        // The protocol link opens PublicWebActivity, which is checked for its title and the
        // registration protocol URL it loaded.
        Activity protocol = open(register, R.id.register_xieyi);
        assertTrue(protocol instanceof PublicWebActivity);
        assertEquals("注册协议", text(protocol, R.id.title_name));
        assertEquals(ApiUrls.REGISTER_PRO_URL, shadowOf((WebView) protocol.findViewById(R.id.mWebView)).getLastLoadedUrl());

        type(register, R.id.me_userphone, "13900000001");
        register.findViewById(R.id.me_get_msgcode).performClick();
        // The code is read from the stub's record, as a user would read the SMS; the toast
        // confirms that the send was accepted.
        String code = smsSentTo("13900000001");
        waitForToast("验证码已发送");
        type(register, R.id.me_userpassword, "secret1");
        type(register, R.id.me_usermsg, code);
        register.findViewById(R.id.me_submit_register).performClick();
        AppHarness.waitFor(() -> saved(main, "userBean"));
        // Registering logs the new user in at once, and the saved bean carries the phone number as
        // its mobile.
        assertEquals("13900000001", UserSession.getUserBean(main).getMobile());
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerByUserNameWithTheImageCaptcha() throws Exception {
        Activity main = meTab();
        // Login, then register, then the by-name register screen, each one opened from the screen
        // before it.
        Activity byName = open(open(open(main, R.id.me_user_relative), R.id.me_to_register), R.id.me_goto_register);
        assertTrue(byName instanceof RegisterAccountActivity);
        ImageView captchaImage = byName.findViewById(R.id.msg_code);
        // The captcha image loads asynchronously; only after it appears does the stub hold an
        // answer for the current session.
        AppHarness.waitFor(() -> captchaImage.getDrawable() != null);
        // The answer is looked up under AccountUtils.getSessionId(), so the image request and the
        // register request must share that session.
        JsonElement captcha = StubServer.area("account").getAsJsonObject("captcha").get(AccountUtils.getSessionId());
        type(byName, R.id.me_userphone, "newuser01");
        type(byName, R.id.me_userpassword, "abc12345");
        type(byName, R.id.me_usercopypassword, "abc12345");
        type(byName, R.id.me_usermsg, captcha.getAsString());
        byName.findViewById(R.id.me_submit_register).performClick();
        AppHarness.waitFor(() -> saved(main, "userBean"));
        assertEquals("newuser01", UserSession.getUserBean(main).getUsername());
        assertTrue(byName.isFinishing());
    }

    @Test
    public void resetAForgottenPasswordBySms() throws Exception {
        Activity main = meTab();
        Activity forget = open(open(main, R.id.me_user_relative), R.id.me_forget);
        assertTrue(forget instanceof ForgetPassWordActivity);
        type(forget, R.id.me_userphone, "13800000002");
        forget.findViewById(R.id.me_get_msgcode).performClick();
        // The code is typed straight away; smsSentTo's own wait covers the send request.
        type(forget, R.id.me_usermsg, smsSentTo("13800000002"));
        type(forget, R.id.me_userpassword, "newpass1");
        type(forget, R.id.me_Confirmuserpassword, "newpass1");
        forget.findViewById(R.id.me_submit_forget).performClick();
        // On success the forget screen finishes and asks for the login screen, which follow then
        // starts.
        AppHarness.waitFor(() -> forget.isFinishing());
        Activity login = AppHarness.follow(forget);
        assertTrue(login instanceof LoginActivity);
        // player2 logging in with the new password shows that the reset reached the stub.
        type(login, R.id.me_login_phone, "player2");
        type(login, R.id.me_login_password, "newpass1");
        login.findViewById(R.id.me_login_button).performClick();
        AppHarness.waitFor(() -> saved(main, "userBean"));
        assertEquals("player2", UserSession.getUserBean(main).getUsername());
    }

    @Test
    public void aWrongSmsCodeShowsTheMessageAndKeepsTheForm() throws Exception {
        Activity main = meTab();
        Activity forget = open(open(main, R.id.me_user_relative), R.id.me_forget);
        type(forget, R.id.me_userphone, "13800000001");
        forget.findViewById(R.id.me_get_msgcode).performClick();
        String code = smsSentTo("13800000001");
        // Picks a code certain to differ from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(forget, R.id.me_usermsg, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.me_userpassword, "other12");
        type(forget, R.id.me_Confirmuserpassword, "other12");
        forget.findViewById(R.id.me_submit_forget).performClick();
        waitForToast("验证码错误");
        // The screen stays open and starts nothing, so the user can correct the code.
        assertFalse(forget.isFinishing());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void changePasswordVerifyThePhoneAndBindANewOne() throws Exception {
        Activity main = meTab();
        loginOnScreen(main, "player3", "pass123");
        Activity settings = open(main, R.id.me_entry_setting);
        // The security screen is requested only after async work, so waitAndFollow is used instead
        // of open.
        settings.findViewById(R.id.security).performClick();
        Activity security = waitAndFollow(settings);
        assertTrue(security instanceof SecurityActivity);

        Activity password = open(security, R.id.update_password);
        assertTrue(password instanceof UpdatePassWordActivity);
        // The old password must match the one player3 logged in with; the toast and the finished
        // screen show that the change was accepted.
        type(password, R.id.me_old_userpassword, "pass123");
        type(password, R.id.me_userpassword, "pass456");
        type(password, R.id.me_Confirmuserpassword, "pass456");
        password.findViewById(R.id.me_submit_updatepassword).performClick();
        waitForToast("密码修改成功");
        assertTrue(password.isFinishing());

        Activity check = open(security, R.id.update_phone);
        assertTrue(check instanceof UpdateCheckPhoneActivity);
        // The verify screen shows player3's current phone, and that number must be confirmed by
        // SMS before a new one can be bound.
        assertEquals("13800000003", text(check, R.id.me_check_userphone));
        check.findViewById(R.id.me_get_msgcode).performClick();
        type(check, R.id.me_usermsg, smsSentTo("13800000003"));
        check.findViewById(R.id.me_submit_updatephone).performClick();
        Activity bind = waitAndFollow(check);
        assertTrue(bind instanceof BindPhoneActivity);
        type(bind, R.id.me_userphone, "13900000003");
        bind.findViewById(R.id.me_get_msgcode).performClick();
        type(bind, R.id.me_usermsg, smsSentTo("13900000003"));
        // Once bind finishes, the saved bean carries the new mobile.
        bind.findViewById(R.id.me_submit_updatephone).performClick();
        AppHarness.waitFor(() -> bind.isFinishing());
        assertEquals("13900000003", UserSession.getUserBean(main).getMobile());
    }

    @Test
    public void editTheProfileAndTheAvatar() throws Exception {
        Activity main = meTab();
        loginOnScreen(main, "player4", "pass123");
        Activity edit = open(main, R.id.me_entry_userdata);
        type(edit, R.id.user_nickname, "新昵称");
        type(edit, R.id.user_qq, "12345");
        type(edit, R.id.user_sign, "你好");
        // woman_tab sets gender 1, as the later getGender assertion shows.
        edit.findViewById(R.id.woman_tab).performClick();

        // A gallery pick followed by a completed crop supplies the avatar file that the save
        // uploads.
        pickAndCrop(edit, Activity.RESULT_OK);

        edit.findViewById(R.id.userinfo_save_button).performClick();
        AppHarness.waitFor(() -> edit.isFinishing());
        UserBean user = UserSession.getUserBean(main);
        assertEquals("新昵称", user.getNickname());
        assertEquals("1", user.getGender());
        // The uploaded avatar's URL is compared by its prefix only.
        assertTrue(user.getAvatar().startsWith("http://bak.sdk.gameservice.example/avatars?f=1004-"));
        AppHarness.waitFor(() -> "新昵称".equals(text(main, R.id.me_username)));
    }

    /** A crop the user cancels uploads no photo, though an earlier crop's file is still on the disk. */
    @Test
    public void aCancelledCropUploadsNoPhoto() throws Exception {
        Activity main = meTab();
        AppHarness.login(main);
        Activity edit = open(main, R.id.me_entry_userdata);
        pickAndCrop(edit, Activity.RESULT_CANCELED);
        edit.findViewById(R.id.userinfo_save_button).performClick();
        AppHarness.waitFor(edit::isFinishing);
        // The crop file does exist, so an empty avatar shows that the cancel, not a missing file,
        // is what stopped the upload.
        assertEquals("", UserSession.getUserBean(main).getAvatar());
    }

    /** Picks a gallery photo on the edit screen; its crop, written to the crop file, ends with the result code. */
    private static void pickAndCrop(Activity edit, int cropResult) throws Exception {
        edit.findViewById(R.id.me_editpic).performClick();
        // Item 1 of the photo-source dialog is the gallery choice, which starts an activity for
        // result.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        File picked = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
        // The picked file goes back as the gallery result, and the screen then asks for a crop of
        // that same file, as the path check confirms.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(picked.getPath(), crop.getData().getPath());
        // The test writes the crop output itself, as tmp_faceImage.jpg in ImageUtil.imageDir,
        // creating the folder first, before the crop result is delivered.
        new File(ImageUtil.imageDir).mkdirs();
        jpeg(new File(ImageUtil.imageDir, "tmp_faceImage.jpg"));
        // The crop result carries only the code; the image itself is read from the file, not from
        // the intent.
        shadowOf(edit).receiveResult(crop, cropResult, new Intent());
    }

    @Test
    public void anExpiredSessionTakesTheUserToLogin() throws Exception {
        Activity main = meTab();
        AppHarness.login(main);
        // After login AccountUtils.record is given expired, and the next account request, made
        // through settings, sends the user to login.
        AccountUtils.record("expired");
        Activity settings = open(main, R.id.me_entry_setting);
        settings.findViewById(R.id.security).performClick();
        Activity login = waitAndFollow(settings);
        assertTrue(login instanceof LoginActivity);
        // The expiry finishes the settings screen and drops the saved user as well as opening
        // login.
        assertTrue(settings.isFinishing());
        assertFalse(saved(main, "userBean"));
    }
}
