/*
 * Robolectric tests of the me tab's screens: system messages and their read marks, subscribed
 * games and their news feed, played games exchanged for points, the feedback thread, and the
 * settings screens with their toggles. Each test begins with meTab, which launches past the guide,
 * logs in and waits for the subscriptions login loads, or clears the session id, then selects the
 * me tab. The helpers come in two sets: recycler, count, row and find work on the RecyclerView
 * inside a SwipeRecyclerView, whose adapter counts a footer row, while items, tapItem, scrollToTop
 * and pullDown work on ListViews, whose header and footer rows are left out of item numbers. Lists
 * fill from StubServer replies, so each count is awaited with waitFor, and tests that change stub
 * data undo it in finally.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.PublicWebActivity;
import com.dalnelor.maingame.activity.gamegift.GameGiftDetialActivity;
import com.dalnelor.maingame.activity.gamemall.MallDuoBaoDetialActivity;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.activity.me.FeedbackActivity;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.activity.me.MeSubscribeDetialActivity;
import com.dalnelor.maingame.activity.me.MessageActivity;
import com.dalnelor.maingame.activity.me.MessageDetialActivity;
import com.dalnelor.maingame.activity.me.MyGameActivity;
import com.dalnelor.maingame.activity.me.MySubscribeActivity;
import com.dalnelor.maingame.activity.me.SecurityActivity;
import com.dalnelor.maingame.activity.me.SettingActivtity;
import com.dalnelor.maingame.activity.me.SettingDownloadActivtity;
import com.dalnelor.maingame.activity.me.SettingNotifyActivtity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.ChatMessage;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.dalnelor.maingame.AppHarness.open;
import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

    /** The main screen with the me tab selected, logged in as player1 when asked. */
    private static Activity meTab(boolean login) throws Exception {
        // Marks the guide as seen, so the launch goes straight to the main screen.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        if (!login) {
            // a fresh process has no session id; this static outlives an earlier test's app
            AccountUtils.record("");
        } else {
            AppHarness.login(main);
            // the subscriptions that login loads have arrived
            AppHarness.waitFor(() -> UserSession.isSubscribed("105"));
        }
        // Selecting the me tab last leaves its entries on screen for open() to click.
        main.findViewById(R.id.me_tab).performClick();
        return main;
    }

    private static Intent tapForIntent(Activity from, View view) throws Exception {
        // Used where only the intent matters: the screen it names is never created.
        view.performClick();
        AppHarness.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // peek only waits without taking the intent; getNextStartedActivity takes it off the
        // queue, so the next tap's intent is the one read next.
        return shadowOf(from).getNextStartedActivity();
    }

    private static RecyclerView recycler(Activity activity) {
        // The wrapper holds the RecyclerView; tests read rows and counts from it directly.
        return ((SwipeRecyclerView) activity.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
    }

    /** Rows of a SwipeRecyclerView's list, with its footer row. */
    private static int count(RecyclerView list) {
        // 0 until the first reply sets an adapter, so waits can poll it from the start; ten
        // messages plus the footer give 11.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The laid-out row at the position (scrolled to). */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        // Scrolling binds the row on a later layout pass, so the test waits until a holder exists
        // for the position.
        AppHarness.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The position of the row whose view shows the text, or -1. */
    private static int find(RecyclerView list, int id, String text) throws Exception {
        // Stops before the last position because that is the footer row, which has no such text;
        // with a count of 6, rows 0 to 4 are checked.
        for (int i = 0; i < count(list) - 1; i++) {
            if (text.equals(text(row(list, i), id))) {
                return i;
            }
        }
        return -1;
    }

    /** Items of a list view without its header and footer rows. */
    private static int items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The adapter counts header and footer rows too; an adapter of 12 with one header and one
        // footer holds 10 items.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the list view's item (0 = first item after the header). */
    private static void tapItem(ListView list, int item) throws Exception {
        // Adapter positions include the headers, so with one header, item 0 is at position 1.
        int position = item + list.getHeaderViewsCount();
        list.setSelection(position);
        // ListView keeps views only for visible rows, so the child index is the position minus the
        // first visible position.
        AppHarness.waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        // performItemClick runs the item listener directly, without a touch event.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** Scrolls the list up, as a finger does, until its top shows. */
    private static void scrollToTop(ListView list) throws Exception {
        AppHarness.waitFor(() -> {
            // Each poll scrolls up 200 px and succeeds once row 0 is first and its top sits at or
            // below the padding, so the list is fully at its top, as a pull-down needs.
            list.scrollListBy(-200);
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        });
    }

    /** Pulls the view down by a finger's stroke from its top and lets go. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // Down at y 10, moves to 60 and then 400, and up at 400, all at x 100: a 390-pixel drag
        // downward.
        float[] ys = {10, 60, 400};
        // Events 10 ms apart in uptime, so they read as one continuous stroke.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, ys[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, ys[2], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }

    @Test
    public void systemMessagesPageOpenAndGetTheirReadMark() throws Exception {
        Activity main = meTab(true);
        Activity messages = open(main, R.id.me_entry_message);
        assertTrue(messages instanceof MessageActivity);
        RecyclerView list = recycler(messages);
        // the first page, then the next one when the list is scrolled to its end (the footer row counts one)
        AppHarness.waitFor(() -> count(list) == 11);
        // Asking for row 10, the footer, scrolls to the end and loads the second page; 13 means
        // two more messages.
        row(list, 10);
        AppHarness.waitFor(() -> count(list) == 13);
        View maintenance = row(list, 5);
        assertEquals("系统维护", text(maintenance, R.id.subscribe_game_name));
        // An unread message shows its badge.
        assertEquals(View.VISIBLE, maintenance.findViewById(R.id.subscribe_msg_num).getVisibility());
        maintenance.performClick();
        // follow starts the detail the row's click asked for.
        Activity detail = AppHarness.follow(messages);
        assertTrue(detail instanceof MessageDetialActivity);
        // The message content is looked up through the window's decor view.
        assertEquals("今晚零点停服维护一小时", text(detail.getWindow().getDecorView(), R.id.message_content));
        // Back on the list, the same row's badge goes without a reload.
        AppHarness.waitFor(() -> list.findViewHolderForAdapterPosition(5).itemView
                .findViewById(R.id.subscribe_msg_num).getVisibility() == View.GONE);
        // the server keeps the mark: opened again, the list shows it read
        RecyclerView again = recycler(open(main, R.id.me_entry_message));
        // A fresh list shows the first page only.
        AppHarness.waitFor(() -> count(again) == 11);
        assertEquals("系统维护", text(row(again, 5), R.id.subscribe_game_name));
        assertEquals(View.GONE, row(again, 5).findViewById(R.id.subscribe_msg_num).getVisibility());
    }

    @Test
    public void eachKindOfMessageOpensItsScreen() throws Exception {
        Activity main = meTab(true);
        Activity messages = open(main, R.id.me_entry_message);
        RecyclerView list = recycler(messages);
        AppHarness.waitFor(() -> count(list) == 11);
        // Rows 0 to 4 each hold a different kind of message; the intents are taken without being
        // started, so the messages list stays in front for the next tap.
        Intent gift = tapForIntent(messages, row(list, 0));
        assertEquals(GameGiftDetialActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("g1011", gift.getStringExtra("giftid"));
        Intent article = tapForIntent(messages, row(list, 1));
        assertEquals(GameInfoDetialActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://test.gameportal.example/article/102.shtml", article.getStringExtra("link"));
        Intent event = tapForIntent(messages, row(list, 2));
        assertEquals(MessageDetialActivity.class.getName(), event.getComponent().getClassName());
        assertEquals("萌宠大作战 双线1服", event.getStringExtra("messagetitle"));
        assertEquals("开服时间：2017-07-15", event.getStringExtra("messageContent"));
        Intent game = tapForIntent(messages, row(list, 3));
        assertEquals(GameDetialActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("104", game.getStringExtra("gameID"));
        Intent draw = tapForIntent(messages, row(list, 4));
        assertEquals(MallDuoBaoDetialActivity.class.getName(), draw.getComponent().getClassName());
        assertEquals("http://m.test.gameportal.example/duobao/1.shtml", draw.getStringExtra("link"));
        // a message read before shows no badge
        row(list, 10);
        AppHarness.waitFor(() -> count(list) == 13);
        // Row 11 is on the second page, loaded by the scroll above.
        assertEquals("欢迎", text(row(list, 11), R.id.subscribe_game_name));
        assertEquals(View.GONE, row(list, 11).findViewById(R.id.subscribe_msg_num).getVisibility());
    }

    @Test
    public void withoutASessionTheScreensSendToLogin() throws Exception {
        Activity main = meTab(false);
        Activity setting = open(main, R.id.me_entry_setting);
        // Without a session, the logout entry is hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.login_out).getVisibility());
        // Feedback and security each need a session, so both send the guest to login.
        assertTrue(open(setting, R.id.opinion) instanceof LoginActivity);
        assertTrue(open(setting, R.id.security) instanceof LoginActivity);
        // the message list asks the server, which answers -240: back to login
        Activity messages = open(main, R.id.me_entry_message);
        // The message list finishes itself once the reply turns it down.
        AppHarness.waitFor(messages::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscribedGameFeedLoadsMoreAndUnsubscribes() throws Exception {
        Activity main = meTab(true);
        Activity subscriptions = open(main, R.id.me_entry_subscribe);
        assertTrue(subscriptions instanceof MySubscribeActivity);
        RecyclerView list = recycler(subscriptions);
        AppHarness.waitFor(() -> count(list) > 0);
        // The count includes the footer; after unsubscribing it must drop by exactly one.
        int subscribed = count(list);
        int position = find(list, R.id.subscribe_game_name, "萌宠大作战");
        View game = row(list, position);
        // The game's row shows 12 unread news items.
        assertEquals("12", text(game, R.id.subscribe_msg_num));
        game.performClick();
        Activity feed = AppHarness.follow(subscriptions);
        assertTrue(feed instanceof MeSubscribeDetialActivity);
        PullToRefreshListView pull = feed.findViewById(R.id.pull_to_refresh_list);
        ListView news = pull.getRefreshableView();
        // The feed's first page holds 10 news items.
        AppHarness.waitFor(() -> items(news) == 10);
        // opening the feed marks its news read: the badge on the list goes
        AppHarness.waitFor(() -> list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.subscribe_msg_num).getVisibility() == View.GONE);
        // scrolled up to its top and pulled down, the feed puts the older news above; a pull that fails loses no page
        scrollToTop(news);
        // The next request to the feed's URL gets HTTP 500, so the first pull fails.
        StubServer.failNext(ApiUrls.MEMBER_TIDINGS_DATA_URL, 500, null);
        pullDown(pull);
        // The failure is only a toast; the 10 items stay.
        AppHarness.waitFor(() -> ShadowToast.showedToast("网络请求失败，请稍后再试"));
        // The list is brought to its top again before the second pull, which only begins at the
        // top.
        scrollToTop(news);
        pullDown(pull);
        // 12 items: the older news joins the first 10, with no page lost to the failed pull.
        AppHarness.waitFor(() -> items(news) == 12);
        // Switching the feed to its subscribe_info_RE tab reloads it with the 6 items of that tab.
        feed.findViewById(R.id.subscribe_info_RE).performClick();
        AppHarness.waitFor(() -> items(news) == 6);
        // The title's right button unsubscribes and closes the feed.
        feed.findViewById(R.id.title_right_serch_imgview).performClick();
        AppHarness.waitFor(feed::isFinishing);
        AppHarness.waitFor(() -> count(list) == subscribed - 1);
        assertEquals(-1, find(list, R.id.subscribe_game_name, "萌宠大作战"));
        // Game 103 is no longer counted as subscribed in UserSession.
        assertFalse(UserSession.isSubscribed("103"));
    }

    /** A first load the server turns down shows the empty view; the refresh that brings the games takes it away. */
    @Test
    public void refreshedSubscriptionsReplaceTheEmptyView() throws Exception {
        Activity main = meTab(true);
        // HTTP 200 with a non-success status in the body, so the first load is a reply that
        // refuses, not a network failure.
        StubServer.failNext(ApiUrls.SUBSCRIPTION_LIST_URL, 200, "{\"_Status\":0,\"_Message\":\"服务器繁忙\"}");
        Activity subscriptions = open(main, R.id.me_entry_subscribe);
        View empty = subscriptions.findViewById(R.id.nothing_relative);
        AppHarness.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Calling the wrapper's refresh listener directly triggers the reload a swipe down would.
        HomeTest.refreshListener((SwipeRecyclerView) subscriptions.findViewById(R.id.swipeRecyclerView)).onRefresh();
        RecyclerView list = recycler(subscriptions);
        AppHarness.waitFor(() -> count(list) > 1);
        // Once games arrive, the empty view is hidden again.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void feedNewsOpenByTheirType() throws Exception {
        Activity main = meTab(true);
        Activity subscriptions = open(main, R.id.me_entry_subscribe);
        RecyclerView list = recycler(subscriptions);
        AppHarness.waitFor(() -> count(list) > 0);
        // find gives -1 when no row shows the name, and row then fails on that position.
        row(list, find(list, R.id.subscribe_game_name, "极速飞车")).performClick();
        Activity feed = AppHarness.follow(subscriptions);
        ListView news = ((PullToRefreshListView) feed.findViewById(R.id.pull_to_refresh_list)).getRefreshableView();
        // newest at the bottom: the app row, the gift, the article
        AppHarness.waitFor(() -> items(news) == 3);
        tapItem(news, 0);
        // tapItem does not wait after its click; the intent is read at once.
        Intent game = shadowOf(feed).getNextStartedActivity();
        assertEquals(GameDetialActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("104", game.getStringExtra("gameID"));
        tapItem(news, 1);
        Intent gift = shadowOf(feed).getNextStartedActivity();
        assertEquals(GameGiftDetialActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("g1041", gift.getStringExtra("giftid"));
        tapItem(news, 2);
        Intent article = shadowOf(feed).getNextStartedActivity();
        assertEquals(GameInfoDetialActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("http://test.gameportal.example/article/1041.shtml", article.getStringExtra("link"));
        // the events tab has none for this game
        feed.findViewById(R.id.subscribe_act_RE).performClick();
        AppHarness.waitFor(() -> ShadowToast.showedToast("没有更多数据"));
        // The list is left empty, so no earlier tab's news remains.
        assertEquals(0, items(news));
    }

    @Test
    public void playedGamesExchangePlayTimeForPoints() throws Exception {
        Activity main = meTab(true);
        Activity games = open(main, R.id.me_entry_game);
        assertTrue(games instanceof MyGameActivity);
        RecyclerView list = recycler(games);
        // 5 rows: four played games and the footer.
        AppHarness.waitFor(() -> count(list) == 5);
        TextView select = games.findViewById(R.id.title_right_text);
        assertEquals("选择", select.getText().toString());
        select.performClick();
        // Selection mode: the title button becomes cancel and the exchange button shows.
        assertEquals("取消", select.getText().toString());
        assertEquals(View.VISIBLE, games.findViewById(R.id.duihuan).getVisibility());
        // Row 2 is the game with no hours, and its tick box stays hidden even in selection mode.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.itemCheckBox).getVisibility());
        View first = row(list, 0);
        assertEquals("星海争霸", text(first, R.id.game_name));
        first.findViewById(R.id.itemCheckBox).performClick();
        games.findViewById(R.id.duihuan).performClick();
        // The exchange is confirmed by the server reply, so the row is polled until it shows as
        // exchanged.
        AppHarness.waitFor(() -> "已经兑换".equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.game_duihuan)));
        assertTrue(ShadowToast.showedToast("兑换成功，获得60积分"));
        // After exchanging, selection mode ends by itself: title reset, exchange button hidden.
        assertEquals("选择", select.getText().toString());
        assertEquals(View.GONE, games.findViewById(R.id.duihuan).getVisibility());
    }

    @Test
    public void playTimeExchangesFromItsRowAndEditModeEnds() throws Exception {
        Activity main = meTab(true);
        Activity games = open(main, R.id.me_entry_game);
        RecyclerView list = recycler(games);
        AppHarness.waitFor(() -> count(list) == 5);
        TextView select = games.findViewById(R.id.title_right_text);
        select.performClick();
        // Ticks show in selection mode; the second click leaves it and hides them again.
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.itemCheckBox).getVisibility());
        select.performClick();
        assertEquals("选择", select.getText().toString());
        assertEquals(View.GONE, games.findViewById(R.id.duihuan).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.itemCheckBox).getVisibility());
        View second = row(list, 1);
        assertEquals("兑换时长", text(second, R.id.game_duihuan));
        // A row's own exchange button works outside selection mode.
        second.findViewById(R.id.game_duihuan).performClick();
        AppHarness.waitFor(() -> "已经兑换".equals(text(list.findViewHolderForAdapterPosition(1).itemView, R.id.game_duihuan)));
        assertTrue(ShadowToast.showedToast("兑换成功，获得30积分"));
        // a game with no hours and one exchanged before stay as they were
        assertEquals("无兑换时长", text(row(list, 2), R.id.game_duihuan));
        assertEquals("已经兑换", text(row(list, 3), R.id.game_duihuan));
    }

    /** A played game whose hours the server left out can't be exchanged; a reused row's tick follows its new game. */
    @Test
    public void aGameWithoutHoursCantBeExchangedAndReusedRowsTickTheirOwnGame() throws Exception {
        // The added record has no hours field; finally removes it from the shared stub data.
        JsonArray played = StubServer.area("messages").getAsJsonArray("played");
        JsonObject noHours = new JsonObject();
        noHours.addProperty("userid", "1001");
        noHours.addProperty("app_id", "105");
        noHours.addProperty("is_exchanged", "0");
        played.add(noHours);
        try {
            Activity main = meTab(true);
            Activity games = open(main, R.id.me_entry_game);
            RecyclerView list = recycler(games);
            // 6 rows: the added game makes five, plus the footer.
            AppHarness.waitFor(() -> count(list) == 6);
            // The added game, at row 4, offers no exchange.
            assertEquals("无兑换时长", text(row(list, 4), R.id.game_duihuan));
            games.findViewById(R.id.title_right_text).performClick();
            row(list, 0).findViewById(R.id.itemCheckBox).performClick();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
            CheckBox tick = holder.itemView.findViewById(R.id.itemCheckBox);
            assertTrue(tick.isChecked());
            // scrolled, the row shows the next game, which is not ticked; back on the first, it is
            list.getAdapter().onBindViewHolder(holder, 1);
            assertFalse(tick.isChecked());
            list.getAdapter().onBindViewHolder(holder, 0);
            assertTrue(tick.isChecked());
        } finally {
            played.remove(noHours);
        }
    }

    @Test
    public void feedbackThreadShowsRepliesAndSendsAMessage() throws Exception {
        Activity main = meTab(true);
        Activity setting = open(main, R.id.me_entry_setting);
        Activity feedback = open(setting, R.id.opinion);
        assertTrue(feedback instanceof FeedbackActivity);
        ListView thread = feedback.findViewById(R.id.message_chat_listview);
        int before = items(thread);
        // The thread starts with at least four messages from the stub data.
        assertTrue(before >= 4);
        assertEquals("下载速度有点慢", message(thread, 0).getContent());
        assertEquals("已优化下载线路，请再试试", message(thread, 1).getContent());
        // Item 3 is the automatic reply, not a staff answer.
        assertEquals("感谢您的反馈，我们将第一时间解决问题，并回复！", message(thread, 3).getContent());
        ((EditText) feedback.findViewById(R.id.input_sms)).setText("希望多出赛车游戏");
        feedback.findViewById(R.id.send_sms).performClick();
        // Sending clears the input and adds the message to the thread at once, before any reply.
        assertEquals("", ((EditText) feedback.findViewById(R.id.input_sms)).getText().toString());
        assertEquals("希望多出赛车游戏", message(thread, before).getContent());
        // Two more items: the sent message and the reply that follows it.
        AppHarness.waitFor(() -> items(thread) == before + 2);
        // The message's sent flag reads 1 once the reply has come.
        assertEquals(1, message(thread, before).getIssend());
        assertTrue(ShadowToast.showedToast("提交成功"));
        // the server keeps it: the thread opened again ends with it and its reply
        Activity again = open(setting, R.id.opinion);
        ListView stored = again.findViewById(R.id.message_chat_listview);
        assertEquals(before + 2, items(stored));
        assertEquals("希望多出赛车游戏", message(stored, before).getContent());
    }

    private static ChatMessage message(ListView thread, int item) {
        // Adapter positions include the header rows, so item numbers are shifted by the header
        // count.
        return (ChatMessage) thread.getAdapter().getItem(item + thread.getHeaderViewsCount());
    }

    @Test
    public void emptyFeedbackIsNotSentAndPullingDownEnds() throws Exception {
        Activity main = meTab(true);
        Activity feedback = open(open(main, R.id.me_entry_setting), R.id.opinion);
        ListView thread = feedback.findViewById(R.id.message_chat_listview);
        int before = items(thread);
        feedback.findViewById(R.id.send_sms).performClick();
        // An empty message only brings a toast; the thread stays unchanged.
        assertTrue(ShadowToast.showedToast("请填写反馈内容"));
        assertEquals(before, items(thread));
        scrollToTop(thread);
        pullDown(thread);
        // Adapter position 0 is the header; getView returns that header view, whose text follows
        // the refresh state.
        TextView header = (TextView) thread.getAdapter().getView(0, null, thread);
        assertEquals("正在刷新...", header.getText().toString());
        // The label goes back to its idle text, so the pull ends without any further action.
        AppHarness.waitFor(() -> "下拉刷新".equals(header.getText().toString()));
    }

    @Test
    public void settingsCheckTheVersionOpenAboutAndSecurityAndLogOut() throws Exception {
        Activity main = meTab(true);
        Activity setting = open(main, R.id.me_entry_setting);
        assertTrue(setting instanceof SettingActivtity);
        setting.findViewById(R.id.version).performClick();
        // Checking the version brings a toast saying the app is up to date.
        AppHarness.waitFor(() -> ShadowToast.showedToast("当前已是最新版本"));
        Activity about = open(setting, R.id.about);
        assertTrue(about instanceof PublicWebActivity);
        // About opens the web screen on the about-us link.
        assertEquals(ApiUrls.ABOUT_US_URL, about.getIntent().getStringExtra("link"));
        assertTrue(open(setting, R.id.security) instanceof SecurityActivity);
        setting.findViewById(R.id.login_out).performClick();
        // Logout asks first; confirm does it.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppHarness.waitFor(setting::isFinishing);
        // The logout clears the stored user bean.
        assertNull(UserSession.getUserBean(main));
    }

    @Test
    public void eachSettingsToggleKeepsItsOwnPreference() throws Exception {
        Activity main = meTab(true);
        Activity setting = open(main, R.id.me_entry_setting);
        Activity download = open(setting, R.id.flow);
        assertTrue(download instanceof SettingDownloadActivtity);
        ToggleButton wifiOnly = download.findViewById(R.id.downgame_change_toggle);
        ToggleButton photos = download.findViewById(R.id.lookphoto_change_toggle);
        ToggleButton updates = download.findViewById(R.id.updategame_change_toggle);
        // By default downloads are Wi-Fi only and photo viewing is off.
        assertTrue(wifiOnly.isChecked());
        assertFalse(photos.isChecked());
        photos.performClick();
        wifiOnly.performClick();
        updates.performClick();
        // Each read uses the default opposite to the value expected, so a key that was never
        // written fails the check.
        assertTrue(MainApplication.preferenceHelper.getBooleanValue("lookphoto_change", false));
        assertFalse(MainApplication.preferenceHelper.getBooleanValue("downgame_change", true));
        assertTrue(MainApplication.preferenceHelper.getBooleanValue("updategame_change", false));
        Activity reopened = open(setting, R.id.flow);
        // The reopened screen reads its toggles back from the saved preferences.
        assertFalse(((ToggleButton) reopened.findViewById(R.id.downgame_change_toggle)).isChecked());
        assertTrue(((ToggleButton) reopened.findViewById(R.id.lookphoto_change_toggle)).isChecked());
        // auto install is the accessibility service's: its toggle opens that service's settings
        Intent accessibility = tapForIntent(reopened, reopened.findViewById(R.id.gameauto_down_toggle));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, accessibility.getAction());

        Activity notify = open(setting, R.id.notify);
        assertTrue(notify instanceof SettingNotifyActivtity);
        MainApplication app = (MainApplication) main.getApplication();
        // Push starts enabled.
        assertTrue(app.pushAgent.isEnabled());
        // Turning system notifications off writes its preference and disables push.
        notify.findViewById(R.id.systemnotify_change_toggle).performClick();
        assertFalse(MainApplication.preferenceHelper.getBooleanValue("systemnotify_change", true));
        assertFalse(app.pushAgent.isEnabled());
        // Turning game notifications off leaves the subscription preference as it was, and push
        // stays off.
        notify.findViewById(R.id.gamenotify_change_toggle).performClick();
        assertFalse(MainApplication.preferenceHelper.getBooleanValue("gamenotify_change", true));
        assertTrue(MainApplication.preferenceHelper.getBooleanValue("subscribenotify_change", false));
        assertFalse(app.pushAgent.isEnabled());
        notify.findViewById(R.id.systemnotify_change_toggle).performClick();
        // Turning system notifications back on enables push again, though game notifications are
        // still off.
        assertTrue(app.pushAgent.isEnabled());
    }
}
