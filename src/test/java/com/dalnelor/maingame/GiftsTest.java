/*
 * Exercises the gift tab, gift search, gift detail and my-gifts screens under Robolectric against
 * the stub server. Each test opens the app on the gift tab, optionally logs in through AppHarness,
 * clicks views, and waits for asynchronous loads with AppHarness.waitFor. Received codes are
 * checked in the clipboard, the preference named Gift, UserSession and the list rows. The lists
 * are SwipeRecyclerViews whose inner adapter mixes gift rows with a header and footer of negative
 * view type. rowCount and row skip those, so tests index gifts from 0.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.activity.gamegift.GiftFragment;
import com.dalnelor.maingame.activity.gamegift.SearchGiftActivity;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.activity.me.MyGiftFragment;
import com.dalnelor.maingame.activity.me.MyGiftyActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.cache.CacheStore;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest extends AppTest {

    /** The gift tab lists the gifts, pages on, refreshes, and its my-gifts entry asks a guest to log in. */
    @Test
    public void giftTabListsPagesAndRefreshes() throws Exception {
        Activity main = openGiftTab();
        SwipeRecyclerView swipe = giftTabList(main);
        // The stub's first page holds 10 gifts.
        waitForRows(swipe, 10);
        assertEquals("星海争霸新手礼包", rowText(swipe, 0, R.id.item_gift_name));
        assertEquals("领取", rowText(swipe, 0, R.id.item_gift_button));

        scrollToEnd(swipe);
        // The second page adds 8, for 18 in all. Row 17 is the last gift.
        waitForRows(swipe, 18);
        assertEquals("武侠江湖周年礼包", rowText(swipe, 17, R.id.item_gift_name));

        // A refresh drops the extra page and loads only the first 10 again.
        HomeTest.refreshListener(swipe).onRefresh();
        waitForRows(swipe, 10);

        giftFragment(main).getView().findViewById(R.id.title_right_Relative).performClick();
        // As a guest, the my-gifts entry starts the login screen instead of the list.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hot words from the cache, a tap on one searches it; a typed keyword searches too. */
    @Test
    public void giftSearchByHotWordAndKeyword() throws Exception {
        Activity search = openSearch(openGiftTab());
        GridView words = (GridView) search.findViewById(R.id.search_gridview);
        // The first hot word comes from the cache that openSearch waited for.
        assertEquals("新手", ((TextView) words.getChildAt(0).findViewById(R.id.seach_name)).getText().toString());
        words.performItemClick(words.getChildAt(0), 0, 0);
        SwipeRecyclerView swipe = searchList(search);
        waitForRows(swipe, 10);

        // Typing over the hot word starts a new search from its first page.
        search(search, "星海", 2);
        assertEquals("星海争霸新手礼包", rowText(swipe, 0, R.id.item_gift_name));
        assertEquals("星海争霸至尊礼包", rowText(swipe, 1, R.id.item_gift_name));
    }

    /** A logged-in user receives a code in the detail; it is stored, copied, counted in the list, and copied again later. */
    @Test
    public void giftDetailReceivesACodeThenCopiesIt() throws Exception {
        Activity main = openGiftTab();
        AppHarness.login(main);
        SwipeRecyclerView swipe = giftTabList(main);
        waitForRows(swipe, 10);
        row(swipe, 1).performClick();
        Activity detail = AppHarness.follow(main);
        assertEquals("龙城传说新手礼包", text(detail, R.id.title_name));
        // The taken count shows as a number followed by a slash: for example "3/" parses to 3.
        int taken = Integer.parseInt(text(detail, R.id.gift_quantity_num).replace("/", ""));

        detail.findViewById(R.id.game_gift_button).performClick();
        AppHarness.waitFor(() -> !text(detail, R.id.gift_activi_code).isEmpty());
        String code = text(detail, R.id.gift_activi_code);
        assertTrue(code, code.startsWith("NEW102-"));
        // Receiving bumps the shown count by one on the same screen.
        assertEquals((taken + 1) + "/", text(detail, R.id.gift_quantity_num));
        assertEquals(code, clipboard(detail));
        // The preference stores gift id and code joined by "&". 2002 is this gift's id.
        assertTrue(MainApplication.preferenceHelper.getStringValue("Gift", "").contains("2002&" + code));
        // The list row behind the detail updates its remaining share. For example, 3 of 5 taken
        // shows progress(3, 5).
        assertEquals(progress(taken + 1, 5), rowText(swipe, 1, R.id.item_gift_progress_size));
        assertEquals("复制", rowText(swipe, 1, R.id.item_gift_button));

        // Emptied first, so the check at the end shows the second screen's click really copied.
        setClipboard(main, "");
        row(swipe, 1).performClick();
        Activity again = AppHarness.follow(main);
        // Reopening the detail shows the stored code without asking the server again.
        assertEquals(code, text(again, R.id.gift_activi_code));
        again.findViewById(R.id.game_gift_button).performClick();
        assertEquals(code, clipboard(again));
    }

    /** By giftid (as messages open it): a sold-out and an expired gift can't be received; an open one can. */
    @Test
    public void giftDetailByIdShowsSoldOutAndExpired() throws Exception {
        Activity main = openGiftTab();
        AppHarness.login(main);
        Activity soldOut = detailById("2014", "龙城传说限量礼包");
        // Quantity and total both read 2: every code is taken.
        assertEquals("2/", text(soldOut, R.id.gift_quantity_num));
        assertEquals("2", text(soldOut, R.id.gift_total_num));
        // Sold-out and expired gifts stay visible but their button cannot be clicked.
        assertFalse(soldOut.findViewById(R.id.game_gift_button).isClickable());
        assertFalse(detailById("2015", "三国群英节日礼包").findViewById(R.id.game_gift_button).isClickable());
        assertTrue(detailById("2004", "极速飞车新手礼包").findViewById(R.id.game_gift_button).isClickable());
    }

    /** A guest sees sold-out and expired rows, and is sent to log in by the list's button and by the detail. */
    @Test
    public void guestSeesGiftStatesAndIsAskedToLogIn() throws Exception {
        Activity search = openSearch(openGiftTab());
        SwipeRecyclerView swipe = searchList(search);
        search(search, "龙城", 2);
        // The list marks the sold-out gift with its own label; the next search shows the expired
        // label.
        assertEquals("已领完", rowText(swipe, 1, R.id.item_gift_button));
        search(search, "节日", 1);
        assertEquals("已过期", rowText(swipe, 0, R.id.item_gift_button));
        search(search, "极速", 1);
        // A guest's receive button in the list starts login.
        row(swipe, 0).findViewById(R.id.item_gift_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

        row(swipe, 0).performClick();
        Activity detail = AppHarness.follow(search);
        assertEquals(View.GONE, detail.findViewById(R.id.game_gift_button).getVisibility());
        assertEquals("需要登录后才能兑换", text(detail, R.id.card_bottom_case));
        detail.findViewById(R.id.card_bottom_action).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The detail's login action also closes the detail.
        assertTrue(detail.isFinishing());
    }

    /** Receiving a gift's last code: the user gets it, and then the server has none left for anyone. */
    @Test
    public void receivingTheLastCodeLeavesNone() throws Exception {
        Activity search = openSearch(openGiftTab());
        AppHarness.login(search);
        SwipeRecyclerView swipe = searchList(search);
        search(search, "至尊", 1);
        // progress(2, 3) is 100 − 66.67 truncated: "33%".
        assertEquals(progress(2, 3), rowText(swipe, 0, R.id.item_gift_progress_size));
        row(swipe, 0).findViewById(R.id.item_gift_button).performClick();
        // The code arrives asynchronously; UserSession holds it once stored.
        AppHarness.waitFor(() -> UserSession.hasGift("2013"));
        assertEquals("XHZZ-0003", UserSession.getGiftCode("2013"));
        assertEquals("XHZZ-0003", clipboard(search));
        assertEquals("复制", rowText(swipe, 0, R.id.item_gift_button));

        // Logged out, the rows show only the server's counts.
        UserSession.logout(search);
        // Another word is searched first. Searching "至尊" again at once would pass on the stale
        // single row without reloading it.
        search(search, "节日", 1);
        search(search, "至尊", 1);
        // With the last code gone, the share reads "0%" for everyone.
        assertEquals("0%", rowText(swipe, 0, R.id.item_gift_progress_size));
        assertEquals("已领完", rowText(swipe, 0, R.id.item_gift_button));
    }

    /** The Item event of a receive counts the received gift in each list by its id, not by the other list's index. */
    @Test
    public void receivingFromSearchCountsThatGiftOnly() throws Exception {
        Activity main = openGiftTab();
        Activity search = openSearch(main);
        AppHarness.login(search);
        SwipeRecyclerView tab = giftTabList(main);
        waitForRows(tab, 10);
        // Recorded before the receive, to prove later that the tab's own row 1 did not change.
        String tabRow1 = rowText(tab, 1, R.id.item_gift_progress_size);
        SwipeRecyclerView swipe = searchList(search);
        search(search, "萌宠", 2);
        assertEquals("萌宠大作战豪华礼包", rowText(swipe, 1, R.id.item_gift_name));
        row(swipe, 1).performClick();
        Activity detail = AppHarness.follow(search);
        detail.findViewById(R.id.game_gift_button).performClick();
        AppHarness.waitFor(() -> !text(detail, R.id.gift_activi_code).isEmpty());
        // progress(1, 5) is "80%": the search row's count went up by one.
        assertEquals(progress(1, 5), rowText(swipe, 1, R.id.item_gift_progress_size));
        assertEquals(tabRow1, rowText(tab, 1, R.id.item_gift_progress_size));
    }

    /** My gifts lists the held codes, copies one, and in edit mode deletes one; the toggle leaves edit mode. */
    @Test
    public void myGiftsListCopyEditAndDelete() throws Exception {
        Activity main = openGiftTab();
        AppHarness.login(main);
        giftFragment(main).getView().findViewById(R.id.title_right_Relative).performClick();
        Activity mine = AppHarness.follow(main);
        assertTrue(mine instanceof MyGiftyActivity);
        SwipeRecyclerView swipe = (SwipeRecyclerView) fragment(mine, MyGiftFragment.class).getView().findViewById(R.id.swipeRecyclerView);
        AppHarness.waitFor(() -> rowCount(swipe) >= 2);
        // Looked up by name, because the order of held gifts in the list is not fixed.
        int vip = rowTexts(swipe, R.id.item_gift_name).indexOf("神域战纪VIP礼包");
        assertEquals("SYVIP-0001", rowText(swipe, vip, R.id.item_gift_code));
        row(swipe, vip).findViewById(R.id.item_giftcopy_button).performClick();
        assertEquals("SYVIP-0001", clipboard(mine));

        TextView edit = (TextView) mine.findViewById(R.id.title_right_text);
        // The title's right text toggles edit mode, which shows each row's remove button.
        edit.performClick();
        int anniversary = rowTexts(swipe, R.id.item_gift_name).indexOf("武侠江湖周年礼包");
        View remove = row(swipe, anniversary).findViewById(R.id.item_giftremove_button);
        assertEquals(View.VISIBLE, remove.getVisibility());
        int rows = rowCount(swipe);
        remove.performClick();
        // The row disappears asynchronously, so the count is awaited.
        AppHarness.waitFor(() -> rowCount(swipe) == rows - 1);
        assertFalse(rowTexts(swipe, R.id.item_gift_name).contains("武侠江湖周年礼包"));

        // A second toggle leaves edit mode: the copy button returns and the remove button hides.
        edit.performClick();
        assertEquals(View.GONE, row(swipe, 0).findViewById(R.id.item_giftremove_button).getVisibility());
        assertEquals(View.VISIBLE, row(swipe, 0).findViewById(R.id.item_giftcopy_button).getVisibility());
    }

    /** Gift and coupon end dates turn into whole seconds, those before 2001 too. */
    @Test
    public void datesTurnIntoWholeSeconds() throws Exception {
        String pattern = "yyyy-MM-dd HH:mm:ss";
        for (String date : new String[] {"2000-01-01 08:00:00", "2016-09-14 16:00:00"}) {
            // The same pattern and default time zone are used on both sides. In seconds, the first
            // date has one digit fewer than the second.
            long millis = new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
            // The result is compared as text, so seconds must be whole with no fraction or
            // padding.
            assertEquals(String.valueOf(millis / 1000), DateUtil.parseDateToSeconds(date, pattern));
        }
    }

    /** A hot word's search keeps its keyword when the next page is loaded. */
    @Test
    public void hotWordSearchPagesOnWithTheSameWord() throws Exception {
        Activity search = openSearch(openGiftTab());
        GridView words = (GridView) search.findViewById(R.id.search_gridview);
        // Taps the first hot word; its keyword must stay in effect across pages.
        words.performItemClick(words.getChildAt(0), 0, 0);
        SwipeRecyclerView swipe = searchList(search);
        waitForRows(swipe, 10);
        scrollToEnd(swipe);
        // Paging adds 2 to the first 10.
        waitForRows(swipe, 12);
        for (String name : rowTexts(swipe, R.id.item_gift_name)) {
            assertTrue(name, name.contains("新手"));
        }
        // A new search after paging starts again at the first page, with only the new word's gifts.
        search(search, "星海", 2);
    }

    // ---- helpers

    private static Activity openGiftTab() throws Exception {
        // Marks the guide as seen so the launch lands on the main screen, then switches to the
        // gift tab.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        main.findViewById(R.id.gift_tab).performClick();
        return main;
    }

    private static Activity openSearch(Activity main) throws Exception {
        // Waits until the hot words are cached under SEARCHWORDKEYGIFT, so the search grid has
        // them as soon as it opens.
        AppHarness.waitFor(() -> CacheStore.getInstance(main).getList("SEARCHWORDKEYGIFT", null) != null);
        giftFragment(main).getView().findViewById(R.id.gift_seach_relative).performClick();
        Activity search = AppHarness.follow(main);
        assertTrue(search instanceof SearchGiftActivity);
        return search;
    }

    /** Types a keyword, taps search and waits for this many results. */
    private static void search(Activity search, String keyword, int results) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_et_input)).setText(keyword);
        // Clicking search starts the query after the keyword is set in the input.
        search.findViewById(R.id.search_btn).performClick();
        SwipeRecyclerView swipe = searchList(search);
        // Requires both the count and a first name containing the keyword. A count alone could
        // match the previous search's rows.
        AppHarness.waitFor(() -> rowCount(swipe) == results && rowTexts(swipe, R.id.item_gift_name).get(0).contains(keyword));
    }

    /** Opens the gift detail by id, as a message or subscription entry does, and waits until it shows the gift. */
    private static Activity detailById(String giftId, String name) throws InterruptedException {
        // Only the gift id is passed, the way message entries open a gift.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameGiftDetialActivity.class).putExtra("giftid", giftId);
        // setup runs the create, start and resume steps directly, with no starting screen behind
        // it.
        Activity detail = Robolectric.buildActivity(GameGiftDetialActivity.class, intent).setup().get();
        AppHarness.waitFor(() -> name.equals(text(detail, R.id.title_name)));
        return detail;
    }

    private static Fragment fragment(Activity activity, Class<?> type) {
        // Returns the first attached fragment of the type. Having none fails the test with an
        // AssertionError.
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static Fragment giftFragment(Activity main) {
        return fragment(main, GiftFragment.class);
    }

    private static SwipeRecyclerView giftTabList(Activity main) {
        return (SwipeRecyclerView) giftFragment(main).getView().findViewById(R.id.swipeRecyclerView);
    }

    private static SwipeRecyclerView searchList(Activity search) {
        return (SwipeRecyclerView) search.findViewById(R.id.swipeRecyclerView);
    }

    private static String text(Activity activity, int id) {
        // Id 0 tells the overload to read the given view itself.
        return text(activity.findViewById(id), 0);
    }

    private static String text(View parent, int id) {
        // Passing 0 reads parent's own text; otherwise the child with that id.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    /** The progress text GiftListAdapter shows for this many codes taken of total. */
    private static String progress(int taken, int total) {
        // Uses float arithmetic truncated to int, so the text matches to the digit. For example, 1
        // of 5 gives 100 − 20 = 80, "80%".
        return (int) (100 - ((float) taken / total) * 100) + "%";
    }

    private static String clipboard(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // Returns null when nothing was ever copied. Otherwise returns the first item's text.
        return clip == null ? null : clip.getItemAt(0).getText().toString();
    }

    private static void setClipboard(Context context, String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Waits until the list holds this many gift rows (the adapter the screen set, without head and footer). */
    private static void waitForRows(SwipeRecyclerView swipe, int rows) throws InterruptedException {
        // Polls until the gift-row count equals rows exactly, so a list that has loaded more than
        // that also keeps waiting.
        AppHarness.waitFor(() -> rowCount(swipe) == rows);
    }

    private static int rowCount(SwipeRecyclerView swipe) {
        RecyclerView list = swipe.getRecyclerView();
        int count = 0;
        // A missing adapter counts as 0 rows. Header and footer have negative view types and are
        // skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            count += list.getAdapter().getItemViewType(i) >= 0 ? 1 : 0;
        }
        return count;
    }

    /** The view of gift row i (0-based), scrolled into sight. */
    private static View row(SwipeRecyclerView swipe, int i) {
        RecyclerView list = swipe.getRecyclerView();
        // A header at adapter position 0 shifts every gift row down by one.
        int position = i + (list.getAdapter().getItemViewType(0) < 0 ? 1 : 0);
        list.scrollToPosition(position);
        try {
            // Waits until the scrolled-to holder exists and no layout is pending, so the returned
            // view is bound to its gift.
            AppHarness.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null && !list.isLayoutRequested());
        } catch (InterruptedException e) {
            // Rethrown as an unchecked AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(SwipeRecyclerView swipe, int i, int id) {
        return text(row(swipe, i), id);
    }

    private static List<String> rowTexts(SwipeRecyclerView swipe, int id) {
        List<String> texts = new ArrayList<>();
        // Scrolls each row into sight in turn, so off-screen rows are read too.
        for (int i = 0; i < rowCount(swipe); i++) {
            texts.add(rowText(swipe, i, id));
        }
        return texts;
    }

    /** Scrolls to the list's end, as a user does to load the next page. */
    private static void scrollToEnd(SwipeRecyclerView swipe) throws InterruptedException {
        RecyclerView list = swipe.getRecyclerView();
        // Scrolling to the last adapter item, the footer, triggers loading the next page. The wait
        // only covers the layout; callers then wait for the new rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHarness.waitFor(() -> !list.isLayoutRequested());
    }
}
