/*
 * Robolectric tests that walk a logged-in user from the main screen's me tab into the points
 * screens (log, tasks, daily sign-in, invite) and the coin screens (balance, records, recharge,
 * coupons). They check what each screen shows and what its buttons change. loggedIn stores the
 * main activity in a field so later checks can read its tabs and totals. The helpers that wait,
 * scroll and find rows or calendar cells let each test poll until asynchronous loads have filled
 * the views. Some tests change server-side state for the shared users, such as a sign-in or a used
 * coupon.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.me.InvitefriendsActivity;
import com.dalnelor.maingame.activity.me.MeJiFenActivity;
import com.dalnelor.maingame.activity.me.MeJifenDetialActivity;
import com.dalnelor.maingame.activity.me.MeJifenTaskActivity;
import com.dalnelor.maingame.activity.me.MePtbActivity;
import com.dalnelor.maingame.activity.me.MePtbDetialActivity;
import com.dalnelor.maingame.activity.me.RechargeActivity;
import com.dalnelor.maingame.activity.me.RechargeCallbackActivity;
import com.dalnelor.maingame.activity.me.SignActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.toolviews.KCalendar;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.utilnet.SdkApi;
import com.dalnelor.maingame.wxapi.WXEntryActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Scanner;

import static com.dalnelor.maingame.AppHarness.open;
import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest extends AppTest {

    /**
     * Set by every call to loggedIn; the tab and me-tab checks read it after other screens have
     * been opened on top of it.
     */
    private Activity main;

    /** The main screen on its me tab, with player1 logged in. */
    private Activity loggedIn() throws Exception {
        // Stores the "isfirst" preference as "true" before launch so that following the launch
        // lands on MainActivity, which the next assertion requires.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        main.findViewById(R.id.me_tab).performClick();
        // The me tab's content appears asynchronously, so the login waits until the points entry
        // exists.
        AppHarness.waitFor(() -> main.findViewById(R.id.me_entry_jifen) != null);
        AppHarness.login(main);
        return main;
    }

    /** The points screen, opened from the me tab. */
    private Activity pointsScreen() throws Exception {
        Activity points = open(loggedIn(), R.id.me_entry_jifen);
        assertTrue(points instanceof MeJiFenActivity);
        return points;
    }

    /** The coins screen, opened from the me tab. */
    private Activity coinsScreen() throws Exception {
        Activity coins = open(loggedIn(), R.id.me_entry_ptb);
        assertTrue(coins instanceof MePtbActivity);
        return coins;
    }

    /** Lets frames run, so lists lay out their rows. */
    private static void frames() {
        // Advances the paused main looper by half a second so posted layout and adapter work runs
        // before views are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Rows of the activity's swipe list (without its footer). */
    private static int rows(Activity activity) {
        RecyclerView.Adapter adapter = list(activity).getAdapter();
        // The last adapter item is the footer, so 11 items count as 10 rows; a missing adapter or
        // zero items counts as 0 instead of -1.
        return adapter == null || adapter.getItemCount() == 0 ? 0 : adapter.getItemCount() - 1;
    }

    private static RecyclerView list(Activity activity) {
        return ((SwipeRecyclerView) activity.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
    }

    /** Scrolls the swipe list to its last row, which asks for the next page. */
    private static void scrollToEnd(Activity activity) {
        RecyclerView recycler = list(activity);
        // Position itemCount - 1 is the footer, so this brings the footer on screen, which is what
        // the comment above says requests the next page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        frames();
    }

    @Test
    public void pointsLogShowsTenAPageAndLoadsThePagesAfterTheFirst() throws Exception {
        Activity log = open(pointsScreen(), R.id.jifen_detial);
        assertTrue(log instanceof MeJifenDetialActivity);
        // The first page fills exactly ten rows.
        AppHarness.waitFor(() -> rows(log) == 10);
        scrollToEnd(log);
        AppHarness.waitFor(() -> rows(log) > 10);
        // After one more page the total lies between 11 and 19, so the second page held fewer than
        // ten rows and no third page was requested.
        assertTrue(rows(log) < 20);
    }

    @Test
    public void taskButtonsShowTheRateAndSwitchTheMainTab() throws Exception {
        Activity points = pointsScreen();
        // The points figure shown must equal the integral held in the logged-in session.
        assertEquals(UserSession.getUserBean(points).getIntegral(), text(points, R.id.me_jifen));
        Activity tasks = open(points, R.id.jifen_task);
        assertTrue(tasks instanceof MeJifenTaskActivity);
        assertEquals("我的邀请码：INV1001", text(tasks, R.id.me_code));
        // The rate text loads asynchronously, so it is polled rather than read once.
        AppHarness.waitFor(() -> "1:10".equals(text(tasks, R.id.fanjifen)));
        tasks.findViewById(R.id.task_share_game).performClick();
        // Reads the main activity kept by loggedIn, since the share button moves the main screen
        // to its home tab.
        AppHarness.waitFor(() -> ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId() == R.id.home_tab);
        // Besides switching the tab, the share button closes both the task screen and the points
        // screen under it.
        assertTrue(tasks.isFinishing());
        assertTrue(points.isFinishing());
    }

    @Test
    public void signingInMarksTodayAndAddsPointsOnce() throws Exception {
        Activity tasks = open(pointsScreen(), R.id.jifen_task);
        Activity sign = open(tasks, R.id.task_sign);
        assertTrue(sign instanceof SignActivity);
        // Calendar cells show day numbers as text, so today's day of the month is turned into a
        // string to compare with them.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        // Today must start unmarked, so the user must not have signed in yet today.
        assertFalse(marked(sign, today));
        // Taken before the click so the me-tab total can be checked against it plus the 10 points
        // of one sign-in.
        int before = Integer.parseInt(UserSession.getUserBean(sign).getIntegral());
        sign.findViewById(R.id.sign_submit).performClick();
        // The button's label changes to say the user has already signed in today, which marks the
        // end of the request.
        AppHarness.waitFor(() -> "您今天已经签到".equals(text(sign, R.id.sign_submit)));
        assertTrue(marked(sign, today));
        assertTrue(ShadowToast.showedToast("签到成功"));
        // The me tab shows the points the sign-in added.
        AppHarness.waitFor(() -> ("积分 " + (before + 10)).equals(text(main, R.id.me_integral)));

        // Opened again, the screen shows today signed from the server's days, and the log holds one sign-in.
        Activity again = open(tasks, R.id.task_sign);
        // A fresh sign screen marks today again, so the mark comes from the days the server
        // returns and not from the earlier screen's state.
        assertTrue(marked(again, today));
        // The button is disabled, so a second sign-in cannot be sent from this screen.
        assertFalse(again.findViewById(R.id.sign_submit).isEnabled());
        // Built directly rather than opened, so the log reloads from the server.
        Activity log = Robolectric.buildActivity(MeJifenDetialActivity.class).setup().get();
        AppHarness.waitFor(() -> rows(log) == 10);
        // Lets the rows lay out so findViewByPosition returns views for positions 0 and 1.
        frames();
        View top = list(log).getLayoutManager().findViewByPosition(0);
        // The newest entry is the daily sign-in worth +10.
        assertEquals("每日签到", ((TextView) top.findViewById(R.id.name)).getText().toString());
        assertEquals("+10", ((TextView) top.findViewById(R.id.ptb)).getText().toString());
        // The second entry has a different date, so today holds only one sign-in.
        View next = list(log).getLayoutManager().findViewByPosition(1);
        assertFalse(((TextView) next.findViewById(R.id.date)).getText().toString()
                .equals(((TextView) top.findViewById(R.id.date)).getText().toString()));
    }

    /** Whether the calendar's day of this month carries the signed mark. */
    private static boolean marked(Activity sign, String day) {
        KCalendar calendar = sign.findViewById(R.id.popupwindow_calendar);
        boolean inMonth = false;
        // Starts at child 1, so child 0 of the calendar is never scanned.
        for (int row = 1; row < calendar.getChildCount(); row++) {
            ViewGroup week = (ViewGroup) calendar.getChildAt(row);
            for (int col = 0; col < week.getChildCount(); col++) {
                TextView cell = (TextView) week.getChildAt(col);
                // Stays false until the first cell reading "1", so trailing days of the previous
                // month are skipped; "|=" keeps it true afterwards. For example, with day "30", a
                // leading "30" before "1" is ignored and the "30" after it is checked.
                inMonth |= cell.getText().toString().equals("1");
                if (inMonth && cell.getText().toString().equals(day)) {
                    // A cell counts as marked only if its background was created from the
                    // calendar_bg_tag mipmap.
                    return cell.getBackground() != null
                            && shadowOf(cell.getBackground()).getCreatedFromResId() == R.mipmap.calendar_bg_tag;
                }
            }
        }
        // Reached only when no cell on or after this month's "1" carries that day's number.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void inviteShowsTheCodeAndAQrCodeOfTheInviteLinkAndSharesThroughWeChat() throws Exception {
        Activity tasks = open(pointsScreen(), R.id.jifen_task);
        Activity invite = open(tasks, R.id.task_invite);
        assertTrue(invite instanceof InvitefriendsActivity);
        assertEquals("我的邀请码：INV1001", text(invite, R.id.me_code));
        // A fresh account is expected to show zero invited friends.
        assertEquals("已邀请： 0人", text(invite, R.id.invitefriends_count));
        Bitmap qr = ((BitmapDrawable) ((ImageView) invite.findViewById(R.id.qr_img)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the bitmap's ARGB pixels row by row, with a stride of one width, as
        // RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing binarizes the image and reads the QR code, so the check is on the encoded text and
        // not on the image bytes.
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The link is the invite URL followed by the username, not the invite code.
        assertEquals(ApiUrls.INVITE_URL + "player1", link);
        // A friend scanning it opens this user's invite.
        try (InputStream page = new URL(link).openStream()) {
            // The "\A" delimiter makes Scanner return the whole response as one token, which must
            // contain the user's code as a JSON field.
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("\"my_code\":\"INV1001\""));
        }
        invite.findViewById(R.id.cardview2).performClick();
        // The second card starts the WeChat entry activity, taken as the next activity started on
        // the application.
        assertEquals(WXEntryActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coinsShowTheBalanceTheRecordsByPageAndARecordsDetail() throws Exception {
        Activity coins = coinsScreen();
        String remain = UserSession.getUserBean(coins).getRemain();
        // The coin balance loads after the screen opens and must match the session's remain value.
        AppHarness.waitFor(() -> remain.equals(text(coins, R.id.me_ptb)));
        Activity records = open(coins, R.id.jifen_detial);
        assertTrue(records instanceof MePtbDetialActivity);
        AppHarness.waitFor(() -> rows(records) == 10);
        scrollToEnd(records);
        AppHarness.waitFor(() -> rows(records) > 10);
        // As with the points log, ten rows first, and fewer than twenty once the next page has
        // loaded.
        assertTrue(rows(records) < 20);
        list(records).scrollToPosition(0);
        // After scrolling back, the frames let row 0 be laid out again before its name is read.
        frames();
        View first = list(records).getLayoutManager().findViewByPosition(0);
        String name = ((TextView) first.findViewById(R.id.name)).getText().toString();
        Activity detail = open(records, R.id.item_linear);
        assertTrue(detail instanceof RechargeCallbackActivity);
        // The detail screen's description repeats the row's name, with a successful status and an
        // order number starting with "R".
        assertEquals(name, text(detail, R.id.recharge_detial));
        assertEquals("交易成功", text(detail, R.id.pay_stat));
        assertTrue(text(detail, R.id.recharge_ordernub).startsWith("R"));

        // A user without coin records sees the empty view.
        SdkApi.loginSdk("player4", "pass123", records);
        // Waits for the session to hold the new user before the records screen loads for it.
        AppHarness.waitFor(() -> "player4".equals(UserSession.getUserBean(records).getUsername()));
        Activity none = Robolectric.buildActivity(MePtbDetialActivity.class).setup().get();
        AppHarness.waitFor(() -> none.findViewById(R.id.nothing_relative).getVisibility() == View.VISIBLE);
    }

    /** The recharge screen opened from the coins screen, with the rate shown. */
    private Activity recharge() throws Exception {
        Activity recharge = open(coinsScreen(), R.id.jifen_task);
        assertTrue(recharge instanceof RechargeActivity);
        // The rate text is loaded asynchronously; all amount checks below depend on 1 yuan = 10
        // coins.
        AppHarness.waitFor(() -> text(recharge, R.id.recharge_txt).contains("充值1元=10平台币"));
        return recharge;
    }

    private static void pickAmount(Activity recharge, int position) {
        GridView grid = recharge.findViewById(R.id.money_gridview);
        // Passes no row view and uses the position as the item id too, which is enough to pick an
        // amount in the grid.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void rechargeLeftUnpaidShowsTheFailureDialog() throws Exception {
        Activity recharge = recharge();
        pickAmount(recharge, 2);
        // Position 2 is 100 yuan, which at 10 coins per yuan gives 1000 coins.
        assertEquals("100", text(recharge, R.id.order_pay_money));
        assertEquals("1000 平台币", text(recharge, R.id.recharge_yuwan));
        // Selects the Alipay payment method before submitting.
        recharge.findViewById(R.id.alp_relative).performClick();
        recharge.findViewById(R.id.recharge_button).performClick();
        // The latest dialog must hold the recharge_bak view, showing failure when the payment is
        // not completed.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.recharge_bak) != null);
        assertFalse(recharge.isFinishing());
        // The order kept in the "orderDetial" preference records 1000 coins and Alipay as the
        // method.
        assertTrue(MainApplication.preferenceHelper.getStringValue("orderDetial", "").contains(",1000,支付宝支付,"));
    }

    @Test
    public void rechargePaidOpensTheSuccessScreen() throws Exception {
        Activity recharge = recharge();
        // Position 7 shows the custom amount field instead of a fixed amount.
        pickAmount(recharge, 7);
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.orther_money).getVisibility());
        ((EditText) recharge.findViewById(R.id.money_edit)).setText("66");
        // 66 yuan times 10 gives 660 coins.
        assertEquals("660 平台币", text(recharge, R.id.recharge_yuwan));
        recharge.findViewById(R.id.alp_relative).performClick();
        // Sets the payment result to paid; the finally block clears it so later tests still see
        // unpaid payments.
        PayTask.setPaidForTest(true);
        try {
            Activity done = open(recharge, R.id.recharge_button);
            assertTrue(done instanceof RechargeCallbackActivity);
            assertEquals("+660", text(done, R.id.recharge_ptb));
            assertEquals("支付宝支付", text(done, R.id.recharge_method));
            // After a successful payment the recharge screen closes behind the result screen.
            assertTrue(recharge.isFinishing());
        } finally {
            PayTask.setPaidForTest(false);
        }
    }

    /** Opens the coupon sheet and returns its list, laid out. */
    private static RecyclerView couponSheet(Activity recharge) {
        recharge.findViewById(R.id.rechage_card).performClick();
        try {
            // waitFor can throw InterruptedException, which this helper does not declare, so it is
            // wrapped as an AssertionError.
            AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view) != null);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Lays out the sheet's rows; only laid-out rows are children of the RecyclerView that
        // chooseCoupon can search.
        frames();
        return ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
    }

    /** Clicks the coupon with this description in the sheet. */
    private static void chooseCoupon(RecyclerView sheet, String desc) {
        // Searches only attached children, so the coupon must be among the rows laid out on
        // screen.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            View card = sheet.getChildAt(i);
            if (((TextView) card.findViewById(R.id.mall_card_detial)).getText().toString().equals(desc)) {
                card.findViewById(R.id.cardItem).performClick();
                return;
            }
        }
        throw new AssertionError("no coupon " + desc);
    }

    @Test
    public void aChosenCouponLowersThePaymentOnlyFromItsThreshold() throws Exception {
        Activity recharge = recharge();
        pickAmount(recharge, 0);
        chooseCoupon(couponSheet(recharge), "满100元可用");
        // A 30-yuan order with a coupon for orders of 100 yuan or more is refused with a toast and
        // the price stays 30.
        assertEquals("卡券必须满100元使用", ShadowToast.getTextOfLatestToast());
        assertEquals("30", text(recharge, R.id.order_pay_money));
        pickAmount(recharge, 2);
        chooseCoupon(couponSheet(recharge), "满50元可用");
        // 100 yuan minus the 10-yuan coupon gives 90, shown as a double.
        assertEquals("90.0", text(recharge, R.id.order_pay_money));
        assertEquals("抵扣券10元", text(recharge, R.id.card_name));
        pickAmount(recharge, 0);
        // Picking an amount again drops the chosen coupon and shows the undiscounted price.
        assertEquals("30", text(recharge, R.id.order_pay_money));
        assertEquals("不使用卡券", text(recharge, R.id.card_name));
    }

    @Test
    public void aCouponCoveringTheWholeAmountRechargesWithoutPaying() throws Exception {
        Activity recharge = recharge();
        pickAmount(recharge, 0);
        chooseCoupon(couponSheet(recharge), "无门槛");
        // The no-threshold coupon covers the whole 30 yuan, leaving 0.0 to pay.
        assertEquals("0.0", text(recharge, R.id.order_pay_money));
        Activity done = open(recharge, R.id.recharge_button);
        assertTrue(done instanceof RechargeCallbackActivity);
        // With nothing to pay, the result screen shows a coupon exchange instead of a payment
        // method, and 30 yuan gives 300 coins.
        assertEquals("卡券兑换", text(done, R.id.recharge_method));
        assertEquals("+300", text(done, R.id.recharge_ptb));
        // The coupon is used up, and the coins are on the balance.
        Activity coins = Robolectric.buildActivity(MePtbActivity.class).setup().get();
        // The balance must have loaded, match the session's remain value, and be at least 330.
        AppHarness.waitFor(() -> !text(coins, R.id.me_ptb).isEmpty()
                && UserSession.getUserBean(coins).getRemain().equals(text(coins, R.id.me_ptb))
                && Integer.parseInt(text(coins, R.id.me_ptb)) >= 330);
        Activity again = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        AppHarness.waitFor(() -> text(again, R.id.recharge_txt).contains("充值1元=10平台币"));
        // A new recharge screen's coupon sheet no longer lists the no-threshold coupon, so it was
        // used up.
        RecyclerView sheet = couponSheet(again);
        for (int i = 0; i < sheet.getChildCount(); i++) {
            assertFalse("无门槛".equals(((TextView) sheet.getChildAt(i).findViewById(R.id.mall_card_detial)).getText().toString()));
        }
    }
}
