/*
 * Robolectric tests of the main screen: the tabs kept in step with the pager and with the
 * lucky-draw result's event, re-login from saved credentials, the unread badge, the back-to-exit
 * dialog, the heartbeat alarm, an expired session and the offline dialog. Every test reaches
 * MainActivity through openMain, which launches the app past the guide and builds the activity
 * from the intent that launch started. Server answers come from StubServer, whose stored state the
 * tests read back through area() or a direct HTTP request with the session token. freshProcess
 * resets the statics that survive between tests in one JVM, so no test depends on the order the
 * tests run in.
 */
package com.dalnelor.maingame;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoCallBackActivity;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ClientInfo;
import com.dalnelor.maingame.bean.Counts;
import com.dalnelor.maingame.util.PreferencesManager;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.utilnet.SdkManager;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {

    /** The app's statics outlive one test's app in this JVM; a new process starts with them unset. */
    @Before
    public void freshProcess() {
        MainApplication.isLoginChecked = false;
        MainApplication.isNetworkReady = false;
        MainApplication.isSdkInitialized = false;
        // An empty session id, so no test starts holding a token recorded by an earlier test's
        // login.
        AccountUtils.record("");
        // Stops a heartbeat an earlier login left running, so the heartbeat counts and scheduled
        // alarms a test checks come only from its own login.
        SdkManager.stopHeartbeat();
    }

    @Test
    public void tabsFollowTheRadioButtonsThePagerAndTheIntentEvent() throws Exception {
        MainActivity main = openMain().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_viewPager);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab);
        // Clicking the gift radio button moves the pager to page 1; paging to 3 then checks the me
        // button, so the link works in both directions.
        main.findViewById(R.id.gift_tab).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(R.id.me_tab, tabs.getCheckedRadioButtonId());

        // "去夺宝" on the lucky-draw result posts the Record "intent" event: the mall tab and its draw tab open
        MallDuoBaoCallBackActivity result = Robolectric.buildActivity(MallDuoBaoCallBackActivity.class).setup().get();
        result.findViewById(R.id.go_duobao).performClick();
        // Page 2 is the mall, and inside the mall its lucky-draw tab is checked as well.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.what_tab, tabs.getCheckedRadioButtonId());
        RadioGroup mallTabs = (RadioGroup) main.findViewById(R.id.mall_tab);
        assertEquals(R.id.mall_duobao_tab, mallTabs.getCheckedRadioButtonId());
    }

    @Test
    public void atStartTheSavedAccountLogsInAgain() throws Exception {
        // Credentials saved under the keys start-up reads; the test makes no login call of its
        // own.
        MainApplication.preferenceHelper.setStringValueAndCommit("userName", "player1");
        MainApplication.preferenceHelper.setStringValueAndCommit("password", "pass123");
        MainActivity main = openMain().get();
        TextView name = (TextView) main.findViewById(R.id.me_username);
        // The name appears only after the automatic re-login's reply is handled, so the test polls
        // for it rather than asserting at once.
        AppHarness.waitFor(() -> "玩家一号".equals(name.getText().toString()));
    }

    @Test
    public void onceLoggedInTheBadgeShowsTheSumOfBothUnreadTotals() throws Exception {
        // Kept as a controller so the test can pause and resume the activity, which is what makes
        // it ask for the unread totals again.
        ActivityController<MainActivity> controller = openMain();
        TextView badge = (TextView) controller.get().findViewById(R.id.unreadtidings);
        // Before login the badge is hidden.
        assertEquals(View.GONE, badge.getVisibility());
        AppHarness.login(controller.get());
        // Registered after login so it captures the Counts sent after the resume, not any from
        // before.
        UnreadListener unread = new UnreadListener();
        EventBus.getDefault().register(unread);
        controller.pause().resume();
        AppHarness.waitFor(() -> unread.counts != null);
        EventBus.getDefault().unregister(unread);
        // The expected totals are read straight from the stub server with the same token, so the
        // test hard-codes no numbers; item 0, whose type must be "subscribte", maps to the min
        // count and item 1 to the max count.
        JSONArray totals = unreadReply(sessionToken(controller.get())).getJSONArray("_RESULT");
        assertEquals("subscribte", totals.getJSONObject(0).getString("type"));
        assertEquals(totals.getJSONObject(0).getInt("total"), unread.counts.getMinCount());
        assertEquals(totals.getJSONObject(1).getInt("total"), unread.counts.getMaxCount());
        // Example: totals of 3 and 9 require the badge to read 12; the sum > 0 check makes sure
        // the badge was really expected to show.
        int sum = unread.counts.getMinCount() + unread.counts.getMaxCount();
        assertTrue(sum > 0);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(sum), badge.getText().toString());
    }

    @Test
    public void backAsksThenConfirmLogsTheSdkOutAndEndsTheApp() throws Exception {
        MainActivity main = openMain().get();
        AppHarness.login(main);
        String token = sessionToken(main);
        // Status 1 proves the token is live on the server before the app exits.
        assertEquals(1, unreadReply(token).getInt("_Status"));
        // A back key press opens a confirm dialog instead of finishing the activity.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        // exitStatusOf traps System.exit. Waiting on a condition that is never true keeps the
        // looper working until the logout reaches exit, whose trapped call throws out of the wait;
        // if exit never comes, the test fails.
        assertEquals(0, exitStatusOf(() -> {
            dialog.findViewById(R.id.confirm).performClick();
            AppHarness.waitFor(() -> false);
        }));
        assertTrue(main.isFinishing());
        // -240 is the status the server gives when it no longer accepts the token, so the SDK
        // logout really reached it.
        assertEquals(-240, unreadReply(token).getInt("_Status"));
    }

    @Test
    public void afterLoginTheHeartbeatAlarmReachesTheServerOnlyWhileInTheForeground() throws Exception {
        MainActivity main = openMain().get();
        AppHarness.login(main);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Login has scheduled the heartbeat alarm.
        assertNotNull(alarms.peekNextScheduledAlarm());
        int before = heartbeats("1001");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // With the process marked cached, the app counts as in the background, so the alarm fired
        // next must not reach the server.
        setOwnProcessImportance(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the looper until idle, so any request the background alarm started gets its chance
        // before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        setOwnProcessImportance(am, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Fired again in the foreground, this alarm must send one heartbeat.
        AppHarness.waitFor(() -> heartbeats("1001") > before);
        // The extra wait lets a late request from the first alarm land too, so the exact before +
        // 1 shows that only the foreground alarm reached the server.
        Thread.sleep(500);
        assertEquals(before + 1, heartbeats("1001"));
    }

    @Test
    public void anExpiredSessionOnTheBadgeRequestSendsToLoginAndStopsTheHeartbeat() throws Exception {
        ActivityController<MainActivity> controller = openMain();
        MainActivity main = controller.get();
        AppHarness.login(main);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, the heartbeat that login set.
        assertEquals(1, alarms.getScheduledAlarms().size());
        // A session id that no login produced, made unique with nanoTime, so the next badge
        // request carries a session the server does not know.
        AccountUtils.record("expired" + System.nanoTime());
        // Drops the activities started by login, so the next started activity read is the one the
        // expiry caused.
        shadowOf(main).clearNextStartedActivities();
        controller.pause().resume();
        // The stored user bean is cleared once the expiry reply has been handled.
        AppHarness.waitFor(() -> UserSession.getUserBean(main) == null);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The main screen stays open underneath the login screen.
        assertFalse(main.isFinishing());
        // No alarms left, so the heartbeat was cancelled along with the session.
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void withoutANetworkEveryScreenSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline state the start-up check finds.
        shadowOf(cm).setActiveNetworkInfo(null);
        openMain();
        // The dialog is raised during start-up itself, so it can be read right after openMain.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("您当前网络不可用！", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.confirm).performClick();
        // Confirm only dismisses the dialog; nothing else is asserted about it.
        assertFalse(dialog.isShowing());
    }

    /** Starts the app past the guide and returns the main screen the guide's start asked for. */
    private static ActivityController<MainActivity> openMain() throws Exception {
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        // The launched activity's next started intent carries the extras the launch set, so
        // MainActivity is built the way the app itself starts it.
        Intent intent = shadowOf(AppHarness.launch()).getNextStartedActivity();
        // setup() runs create, start and resume, so the returned activity is already showing.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static void setOwnProcessImportance(ActivityManager am, int importance) {
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        own.importance = importance;
        // Robolectric's ActivityManager reports exactly this one-entry list, so the app's
        // foreground check sees this package's pid at the importance given.
        shadowOf(am).setProcesses(Collections.singletonList(own));
    }

    private static int heartbeats(String userId) {
        JsonObject beats = StubServer.area("main").getAsJsonObject("heartbeats");
        // A user with no entry counts 0, so the first heartbeat still shows as an increase.
        return beats.has(userId) ? beats.getAsJsonObject(userId).get("count").getAsInt() : 0;
    }

    private static String sessionToken(Context context) {
        return ((ClientInfo) PreferencesManager.readsharedPreferencesBean(context, "usersdkbean")).getUser_toke();
    }

    /** The server's reply to the unread counts asked with this session token. */
    private static JSONObject unreadReply(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://test.gameportal.example/api/app/unreadtidings").openConnection();
        // The session token goes in the HUOSHUID cookie.
        c.setRequestProperty("Cookie", "HUOSHUID=" + token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // With the \A delimiter, next() returns the whole response body as one token.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    public static class UnreadListener {
        volatile Counts counts;

        @Subscribe
        public void onCounts(Counts c) {
            // Only Counts with code 5 are kept; other Counts events on the bus are ignored.
            if (c.getCode() == 5) {
                counts = c;
            }
        }
    }

    /** Runs the action with System.exit trapped; returns the status it was called with. */
    private static int exitStatusOf(ThrowingRunnable action) throws Exception {
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything, so installing this manager changes only exit;
        // checkExit throws ExitCalled, which cancels the exit and carries its status out of the
        // action.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        try {
            action.run();
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            // The previous manager is put back even when the action throws something else.
            System.setSecurityManager(before);
        }
        // Reached only when the action returned without exit being called.
        fail("System.exit was not called");
        return -1;
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * A SecurityException, the type checkExit is declared to throw, so it leaves System.exit and
     * reaches the catch in exitStatusOf.
     */
    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }
}
