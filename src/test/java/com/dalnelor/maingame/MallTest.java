/*
 * Robolectric tests of the mall tab: listing gifts, coupons and lucky-draw items, exchanging
 * points for a coupon or a gift, lucky-draw purchases made through the page's script bridge, and
 * what too few points or no login lead to. mallTab opens the main screen on its mall tab and
 * stores it in the main field, which showList, points and many assertions read, so each test calls
 * it first. open clicks a view, waits until an activity start is asked for and follows it, whether
 * the start happens at once or after a server reply. row scrolls a list until the row showing a
 * given text is laid out. Tests that change StubServer data or PayTask's test flag restore them in
 * finally blocks, so later tests see the original state.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.gamemall.MallCardBackActivity;
import com.dalnelor.maingame.activity.gamemall.MallCardDetialActivity;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoCallBackActivity;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoDetialActivity;
import com.dalnelor.maingame.activity.gamemall.MallGiftBackActivity;
import com.dalnelor.maingame.activity.gamemall.MallGiftDetialActivity;
import com.dalnelor.maingame.activity.gamemall.PayJsBridge;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.activity.me.MeJifenTaskActivity;
import com.dalnelor.maingame.api.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.StubServer;

import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MallTest extends AppTest {

    /**
     * Set by mallTab and null until then; every helper that reads it needs mallTab to have run.
     */
    private Activity main;

    /** The main screen on its mall tab, player1 logged in first if asked. */
    private Activity mallTab(boolean login) throws Exception {
        // Marks the guide as seen, so the launch goes straight to the main screen.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        // follow starts the activity the launch asked for; the assertion checks that it is the
        // main screen and not the guide.
        main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        if (login) {
            AppHarness.login(main);
        }
        // The what_tab button selects the mall page of the main pager.
        main.findViewById(R.id.what_tab).performClick();
        return main;
    }

    /** Checks a tab of the mall and waits for its list to fill. */
    private RecyclerView showList(int tab) throws Exception {
        main.findViewById(tab).performClick();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.mall_list);
        // The list fills from a server reply, so the test waits for a non-empty adapter; frames
        // then lets the rows lay out, so view holders exist for row() to find.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        frames();
        return list;
    }

    /** The row of the list whose view with this id shows the text, scrolled into sight. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to first because only laid-out rows have a view holder;
            // with 3 items, the loop scrolls to 0, 1 and 2 in turn until one matches.
            list.scrollToPosition(i);
            frames();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        // Fails the test instead of returning null when no row shows the text.
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the view and starts the activity the click asked for (at once or after a reply). */
    private static Activity open(Activity from, View view) throws Exception {
        view.performClick();
        // The wait covers clicks that start an activity only once a server reply has come.
        AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // follow creates the asked-for activity, which the caller can then assert on and drive.
        return AppHarness.follow(from);
    }

    /** The points the mall tab shows. */
    private int points() {
        // Strips the label's prefix and parses the rest; while the guest text is still shown this
        // throws, which is why callers first wait for the prefix.
        return Integer.parseInt(text(main, R.id.mall_integral).replace("我的积分：", ""));
    }

    /** Lets frames run, so lists lay out their rows. */
    private static void frames() {
        // Advances the main looper's clock by 500 ms, so posted layout and animation callbacks
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The pay sheet's pay button, once the sheet is showing. */
    private static View payButton() {
        // The latest dialog is the sheet opened by the click just before; asserting it is showing
        // keeps a dismissed earlier dialog from being used.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet.findViewById(R.id.card_pay_button);
    }

    @Test
    public void mallTabListsGiftsCouponsAndLuckyDrawItems() throws Exception {
        mallTab(false);
        // As a guest the tab shows a login prompt in place of the points.
        assertEquals("登录后查看积分", text(main, R.id.mall_integral));
        RecyclerView gifts = showList(R.id.mall_gift_tab);
        row(gifts, R.id.mall_gift_name, "龙城传说积分礼包");
        // Exactly the three gifts in the stub data.
        assertEquals(3, gifts.getAdapter().getItemCount());
        RecyclerView cards = showList(R.id.mall_card_tab);
        row(cards, R.id.mall_card_type, "抵用券");
        RecyclerView items = showList(R.id.mall_duobao_tab);
        // Exactly the two lucky-draw items in the stub data.
        assertEquals(2, items.getAdapter().getItemCount());
        row(items, R.id.mall_duobao_name, "游戏手柄");
    }

    @Test
    public void exchangingPointsForACouponShowsRelatedCouponsAndTakesThePoints() throws Exception {
        mallTab(true);
        // Points arrive after the login reply, so the test waits for the points label before
        // reading the balance.
        AppHarness.waitFor(() -> text(main, R.id.mall_integral).startsWith("我的积分："));
        int before = points();
        View card = row(showList(R.id.mall_card_tab), R.id.mall_card_type, "抵用券");
        // The remaining count is read before the exchange, to compare with afterwards.
        String remain = ((TextView) card.findViewById(R.id.mall_card_surplus)).getText().toString();
        Activity detail = open(main, card.findViewById(R.id.item_linear));
        assertTrue(detail instanceof MallCardDetialActivity);
        assertEquals("30", text(detail, R.id.mall_card_jifen));
        // The detail's pay button only opens the sheet; payButton returns the sheet's own button,
        // whose click leads to the result page.
        detail.findViewById(R.id.card_pay_button).performClick();
        Activity back = open(detail, payButton());
        assertTrue(back instanceof MallCardBackActivity);
        // The related coupons on the result page come from a reply, so the test waits for the
        // first title to fill.
        AppHarness.waitFor(() -> !text(back, R.id.title).isEmpty());
        assertEquals("充值券", text(back, R.id.title));
        assertEquals("折扣券", text(back, R.id.title1));
        // Opening the first related coupon from the result page shows that coupon's type.
        assertEquals("充值券", text(open(back, back.findViewById(R.id.card_view1)), R.id.mall_card_type));
        // The 30 points shown as the price on the detail come off the mall balance.
        AppHarness.waitFor(() -> points() == before - 30);
        // The digits are pulled from the remaining text and one taken off: a row reading 剩余5件 must
        // read 剩余4件 after the exchange.
        int left = Integer.parseInt(remain.replaceAll("[^0-9]", "")) - 1;
        frames();
        // The main list refreshes later, so the row is looked up again on each poll instead of
        // being kept.
        AppHarness.waitFor(() -> ("剩余" + left + "件").equals(((TextView) row((RecyclerView) main.findViewById(R.id.mall_list),
                R.id.mall_card_type, "抵用券").findViewById(R.id.mall_card_surplus)).getText().toString()));
    }

    @Test
    public void exchangingPointsForAMallGiftGivesItsCodeAndShowsOtherGifts() throws Exception {
        mallTab(true);
        AppHarness.waitFor(() -> text(main, R.id.mall_integral).startsWith("我的积分："));
        int before = points();
        View gift = row(showList(R.id.mall_gift_tab), R.id.mall_gift_name, "龙城传说积分礼包");
        Activity detail = open(main, gift.findViewById(R.id.mall_gift_linear));
        assertTrue(detail instanceof MallGiftDetialActivity);
        assertEquals("确认兑换", text(detail, R.id.game_gift_button));
        detail.findViewById(R.id.game_gift_button).performClick();
        Activity back = open(detail, payButton());
        assertTrue(back instanceof MallGiftBackActivity);
        // The result page names the gift just exchanged and lists another gift below it.
        assertEquals("恭喜你兑换龙城传说积分礼包礼包成功！您可以进入我的礼包中查看。", text(back, R.id.back_title));
        assertEquals("星海争霸积分礼包", text(back, R.id.mall_gift_name1));
        // The code for gift 3002 is kept in UserSession and carries the mall prefix.
        assertTrue(UserSession.getGiftCode("3002").startsWith("MALL102-"));
        // This gift costs 40 points.
        AppHarness.waitFor(() -> points() == before - 40);
    }

    /** The lucky-draw page of the item, opened from the mall's lucky-draw list by player1. */
    private Activity luckyDrawPage(String item) throws Exception {
        mallTab(true);
        View row = row(showList(R.id.mall_duobao_tab), R.id.mall_duobao_name, item);
        // The card view opens the item's lucky-draw page; luckyDrawPage logs in first, which
        // guestsAreSentToLoginFromTheMall shows is required.
        Activity page = open(main, row.findViewById(R.id.mall_duobao_cardview));
        assertTrue(page instanceof MallDuoBaoDetialActivity);
        return page;
    }

    /** What the page's script reaches as DUOBAOJS. */
    private static PayJsBridge bridge(Activity page) {
        // Fetches the object the activity registered on its WebView under the name DUOBAOJS, so
        // the test can call it the way the page's script would.
        return (PayJsBridge) shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("DUOBAOJS");
    }

    @Test
    public void luckyDrawPurchaseLeftUnpaidStaysOnThePage() throws Exception {
        Activity page = luckyDrawPage("100元京东卡");
        // The page's buy button: item, period, money, name, coin cards, price, coins, shares, pay way (3 Alipay).
        bridge(page).startPay("5001", "12", "10", "100元京东卡", "0", "1", "0", "10", "3");
        // With PayTask's test flag off, the payment does not go through, and the page only shows a
        // failure toast.
        AppHarness.waitFor(() -> ShadowToast.showedToast("支付失败"));
        // No activity started and the page not finishing: a failed payment leaves the player on
        // the page.
        assertNull(shadowOf(page).peekNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    @Test
    public void luckyDrawPurchasePaidShowsTheOrderAndLeadsBackToTheLuckyDrawTab() throws Exception {
        Activity page = luckyDrawPage("游戏手柄");
        // Makes PayTask report success; finally turns the flag off again, even if the wait fails,
        // so later tests do not pay.
        PayTask.setPaidForTest(true);
        try {
            bridge(page).startPay("5002", "7", "4", "游戏手柄", "0", "2", "0", "2", "3");
            AppHarness.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        } finally {
            PayTask.setPaidForTest(false);
        }
        Activity done = AppHarness.follow(page);
        assertTrue(done instanceof MallDuoBaoCallBackActivity);
        // The order screen shows the item name, the period and the 2 shares passed to startPay.
        assertEquals("游戏手柄", text(done, R.id.name));
        assertEquals("7", text(done, R.id.qihao));
        assertEquals("2人次", text(done, R.id.count));
        // Moving main off the mall tab first shows that go_duobao itself brings the mall back.
        main.findViewById(R.id.home_tab).performClick();
        done.findViewById(R.id.go_duobao).performClick();
        // The tab change arrives through an event, so the test polls for it.
        AppHarness.waitFor(() -> ((RadioGroup) main.findViewById(R.id.main_tab)).getCheckedRadioButtonId() == R.id.what_tab);
        assertEquals(R.id.mall_duobao_tab, ((RadioGroup) main.findViewById(R.id.mall_tab)).getCheckedRadioButtonId());
    }

    @Test
    public void couponsAndGiftsBeyondThePointsLeadToTheTasks() throws Exception {
        mallTab(true);
        // A coupon whose price is above the logged-in player's points.
        View card = row(showList(R.id.mall_card_tab), R.id.mall_card_type, "大额充值券");
        card.findViewById(R.id.card_buy_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet states the shortfall and hides its pay button, so no purchase can be started
        // from it.
        assertEquals("积分不足", ((TextView) sheet.findViewById(R.id.card_bottom_case)).getText().toString());
        assertEquals(View.GONE, sheet.findViewById(R.id.card_pay_button).getVisibility());
        // The sheet's action button leads to the points tasks.
        assertTrue(open(main, sheet.findViewById(R.id.card_bottom_action)) instanceof MeJifenTaskActivity);
        View gift = row(showList(R.id.mall_gift_tab), R.id.mall_gift_name, "至尊豪华礼包");
        Activity detail = open(main, gift.findViewById(R.id.mall_gift_linear));
        // A gift beyond the points likewise swaps its exchange button for a link to the tasks.
        assertEquals("去赚积分", text(detail, R.id.card_bottom_action));
        assertEquals(View.GONE, detail.findViewById(R.id.game_gift_button).getVisibility());
        assertTrue(open(detail, detail.findViewById(R.id.card_bottom_action)) instanceof MeJifenTaskActivity);
    }

    /** A discount coupon whose rate the server left empty still opens, at 0折. */
    @Test
    public void aDiscountCouponWithoutItsRateOpens() throws Exception {
        // Scans the shared stub coupons for id 4003; the last match wins, and discount stays null
        // when none has that id.
        JsonObject discount = null;
        for (JsonElement coupon : StubServer.area("mall").getAsJsonArray("coupons")) {
            discount = "4003".equals(coupon.getAsJsonObject().get("id").getAsString()) ? coupon.getAsJsonObject() : discount;
        }
        String rate = discount.get("money").getAsString();
        // Blanks the rate in the shared stub data after saving it; finally restores it so other
        // tests see the original coupon.
        discount.addProperty("money", "");
        try {
            mallTab(false);
            View card = row(showList(R.id.mall_card_tab), R.id.mall_card_type, "折扣券");
            Activity detail = open(main, card.findViewById(R.id.item_linear));
            // An empty rate is shown as 0 rather than stopping the detail from opening.
            assertEquals("折扣券0折", text(detail, R.id.game_card_detial));
        } finally {
            discount.addProperty("money", rate);
        }
    }

    @Test
    public void guestsAreSentToLoginFromTheMall() throws Exception {
        mallTab(false);
        View card = row(showList(R.id.mall_card_tab), R.id.mall_card_type, "抵用券");
        // As a guest, the buy button's sheet offers login in place of paying.
        card.findViewById(R.id.card_buy_button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("去登录", ((TextView) sheet.findViewById(R.id.card_bottom_action)).getText().toString());
        assertTrue(open(main, sheet.findViewById(R.id.card_bottom_action)) instanceof LoginActivity);
        Activity detail = open(main, card.findViewById(R.id.item_linear));
        // The coupon detail also asks the guest to log in before exchanging.
        assertEquals("需要登录后才能兑换", text(detail, R.id.card_bottom_case));
        assertTrue(open(detail, detail.findViewById(R.id.card_bottom_action)) instanceof LoginActivity);
        View item = row(showList(R.id.mall_duobao_tab), R.id.mall_duobao_name, "游戏手柄");
        // A lucky-draw item opens the login screen directly instead of its page.
        assertTrue(open(main, item.findViewById(R.id.mall_duobao_cardview)) instanceof LoginActivity);
    }
}
