/*
 * Robolectric tests that drive the home list, game detail, comments, subscribing, sharing and the
 * screenshot viewer, then check what each screen shows and which activity a tap starts. Most tests
 * begin with home(), which clears the static login state and the stored "isfirst" value, because
 * statics outlive a single test. The static helpers at the bottom do three jobs: they lay list
 * rows out at a fixed, very tall size so every row exists as a child, they read private fields by
 * reflection, and they look up fragments, dialogs and the images a view is loading.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.download.DownloadActivity;
import com.dalnelor.maingame.activity.feature.FeatureActivity;
import com.dalnelor.maingame.activity.home.AppDetialActivity;
import com.dalnelor.maingame.activity.home.CommentListFragment;
import com.dalnelor.maingame.activity.home.GameChartsActivity;
import com.dalnelor.maingame.activity.home.GameDetialImagePagerActivity;
import com.dalnelor.maingame.activity.home.GiftFragment;
import com.dalnelor.maingame.activity.home.IntroFragment;
import com.dalnelor.maingame.activity.home.NewsListFragment;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.activity.home.GameInfoActivtity;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.activity.home.GameTypeActivity;
import com.dalnelor.maingame.activity.home.NewGameActivity;
import com.dalnelor.maingame.activity.home.SearchActivity;
import com.dalnelor.maingame.activity.me.LoginActivity;
import com.dalnelor.maingame.api.UserSession;
import com.dalnelor.maingame.bean.GameBean;
import com.dalnelor.maingame.toolviews.StarBar;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiUrls;
import com.dalnelor.maingame.util.ImageLoaderHelper;
import com.dalnelor.maingame.utilnet.AccountUtils;
import com.dalnelor.maingame.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

    /** The banner from the ad data, the recommended games page by page, pull to refresh, a banner opening a game. */
    @Test
    public void homeShowsBannerAndRecommendedGamesPageByPage() throws Exception {
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // gameRows measures and lays out the list on every call, so this count follows the adapter
        // rather than the screen height; the first page holds exactly 10 games.
        AppHarness.waitFor(() -> gameRows(list).size() == 10);
        assertEquals("星海争霸", text(gameRows(list).get(0), R.id.game_name));
        ViewPager banner = bannerPager(main);
        // The banner's adapter is null until its data arrives, so the null check has to come
        // before getCount.
        AppHarness.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);

        // Scrolling to the last item asks for the next page. That page adds 2 games, so the total
        // goes from 10 to 12 and the 12th row (index 11) is the newest one loaded.
        list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
        AppHarness.waitFor(() -> gameRows(list).size() == 12);
        assertEquals("仙剑奇缘", text(gameRows(list).get(11), R.id.game_name));

        // Calls the listener that a released pull would call. A refresh reloads page one only, so
        // the count drops back from 12 to 10.
        refreshListener(list).onRefresh();
        AppHarness.waitFor(() -> gameRows(list).size() == 10);

        // Banner entries 0 and 1 lead to different screens: a game detail carrying a gameID extra,
        // and an article screen carrying a link extra.
        banner.getChildAt(0).performClick();
        Activity detail = AppHarness.follow(main);
        assertTrue(detail instanceof GameDetialActivity);
        assertEquals("102", detail.getIntent().getStringExtra("gameID"));
        banner.getChildAt(1).performClick();
        Activity article = AppHarness.follow(main);
        assertTrue(article instanceof GameInfoDetialActivity);
        assertEquals("http://test.gameportal.example/news/201.shtml", article.getIntent().getStringExtra("link"));
    }

    /** The shortcut row and the title bar open new games, rankings, categories, topics, news, search, downloads. */
    @Test
    public void homeShortcutsOpenTheirScreens() throws Exception {
        Activity main = home();
        // opened taps the view and returns the class of the activity that follow yields for the
        // tap, so each line checks one shortcut.
        assertEquals(NewGameActivity.class, opened(main, R.id.new_game_relative));
        assertEquals(GameTypeActivity.class, opened(main, R.id.game_type));
        assertEquals(FeatureActivity.class, opened(main, R.id.game_feature));
        assertEquals(GameInfoActivtity.class, opened(main, R.id.game_information));
        assertEquals(SearchActivity.class, opened(main, R.id.toolbar_title));
        assertEquals(DownloadActivity.class, opened(main, R.id.home_right_linear));
        main.findViewById(R.id.game_charts).performClick();
        // The charts shortcut starts its activity later than the others, so the test waits for a
        // started intent before following it.
        AppHarness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(GameChartsActivity.class, AppHarness.follow(main).getClass());
    }

    /** A list row opens the game's detail: its facts, the download button, the four tabs, the screenshots viewer. */
    @Test
    public void listRowOpensTheGameDetailWithItsTabsAndScreenshots() throws Exception {
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // Row 5 is the sixth game. The click goes to the game_item view inside the row, not to the
        // row itself.
        gameRows(list).get(5).findViewById(R.id.game_item).performClick();
        FragmentActivity detail = (FragmentActivity) AppHarness.follow(main);
        // The detail fills its fields only after its data arrives, so the test waits on the name
        // before checking the other fields.
        AppHarness.waitFor(() -> text(detail, R.id.game_name).equals("梦幻西游记"));
        assertEquals("角色扮演 |", text(detail, R.id.game_type));
        assertEquals("47514次下载", text(detail, R.id.game_downnum));
        // Reads the rating from StarBar's private starMark field by reflection and expects exactly
        // 3 stars, with zero tolerance.
        assertEquals(3f, starMark((StarBar) detail.findViewById(R.id.game_ratingbar)), 0f);
        // loading drops the image loader's trailing _WxH, so this compares only the icon address
        // built from BASE_URL.
        assertEquals(ApiUrls.BASE_URL + "upload/game6_120x120.png", loading((ImageView) detail.findViewById(R.id.game_img)));
        // The button shows the game's filesize, not its download count (47104 here against 47514
        // downloads); appDetailShowsTheGameById shows the same with filesize 45056.
        assertEquals("下载(47104)", text(detail, R.id.game_detial_button));
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tab_FindFragment_title);
        assertEquals(4, tabs.getTabCount());
        assertEquals("评论", tabs.getTabAt(3).getText().toString());

        // All four tab fragments are in the fragment manager with views at once, so each one is
        // checked without selecting its tab.
        View intro = fragment(detail, IntroFragment.class).getView();
        LinearLayout shots = (LinearLayout) intro.findViewById(R.id.intro_images);
        // The intro fills its screenshot strip later, once per screenshot, so the test waits for
        // all three children.
        AppHarness.waitFor(() -> shots.getChildCount() == 3);
        assertEquals("梦幻西游记，一款好玩的角色扮演游戏。", text(intro, R.id.intro_description));
        SwipeRecyclerView gifts = (SwipeRecyclerView) fragment(detail, GiftFragment.class).getView().findViewById(R.id.swipeRecyclerView);
        AppHarness.waitFor(() -> rows(gifts, R.id.item_gift_name).size() == 1);
        assertEquals("梦幻西游记新手礼包", text(rows(gifts, R.id.item_gift_name).get(0), R.id.item_gift_name));
        SwipeRecyclerView news = (SwipeRecyclerView) fragment(detail, NewsListFragment.class).getView().findViewById(R.id.swipeRecyclerView);
        AppHarness.waitFor(() -> rows(news, R.id.infomation_name).size() == 1);
        SwipeRecyclerView comments = (SwipeRecyclerView) fragment(detail, CommentListFragment.class).getView().findViewById(R.id.swipeRecyclerView);
        AppHarness.waitFor(() -> rows(comments, R.id.game_common_content).size() == 1);

        // Tapping the second screenshot (index 1) opens the viewer on that page, and its indicator
        // reads 2/3.
        shots.getChildAt(1).performClick();
        FragmentActivity viewer = (FragmentActivity) AppHarness.follow(detail);
        assertTrue(viewer instanceof GameDetialImagePagerActivity);
        assertEquals("2/3", text(viewer, R.id.indicator));
        ImageView shown = null;
        // The viewer's pager keeps neighbouring pages alive as fragments too, so the shown page is
        // the one whose user-visible hint is set; the last match wins.
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                shown = (ImageView) page.getView().findViewById(R.id.image);
            }
        }
        // The second screenshot's file ends in _2, which matches the page that was tapped.
        assertEquals(ApiUrls.BASE_URL + "upload/shot/106_2.jpg", loading(shown));
        shown.performClick();
        // A tap on the image hides the indicator's background.
        assertEquals(View.GONE, viewer.findViewById(R.id.txt_indicator_background).getVisibility());
    }

    /** The logged-in user subscribes to a game from its detail, then unsubscribes. */
    @Test
    public void detailSubscribesAndUnsubscribes() throws Exception {
        Activity main = home();
        AppHarness.login(main);
        Activity detail = detailFromRow(main, 7, "消除达人");
        // Game 108's starting state is whatever earlier tests left in the session, so the test
        // records it and checks both directions against it.
        boolean before = UserSession.isSubscribed("108");
        ImageView icon = (ImageView) detail.findViewById(R.id.game_subscribe);
        // The dingyue2 picture marks a subscribed game here, so the icon must agree with the
        // recorded state before any tap.
        assertEquals(before, shows(icon, R.mipmap.dingyue2));

        icon.performClick();
        AppHarness.waitFor(() -> UserSession.isSubscribed("108") != before);
        assertEquals(!before, shows(icon, R.mipmap.dingyue2));
        // The toast text depends on direction: one message when a subscription was removed,
        // another when one was added.
        assertEquals(before ? "已取消订阅" : "订阅成功", ShadowToast.getTextOfLatestToast());
        icon.performClick();
        // A second tap restores the original state, so the session is left as the test found it.
        AppHarness.waitFor(() -> UserSession.isSubscribed("108") == before);
        assertEquals(before, shows(icon, R.mipmap.dingyue2));
    }

    /** A game's comments (newest first), a like counted once, a comment written through the popup. */
    @Test
    public void commentsListLikeOnceAndWrite() throws Exception {
        Activity main = home();
        AppHarness.login(main);
        FragmentActivity detail = detailFromRow(main, 0, "星海争霸");
        ((TabLayout) detail.findViewById(R.id.tab_FindFragment_title)).getTabAt(3).select();
        // With the comments tab selected, the bottom button changes from downloading to writing a
        // comment.
        assertEquals("我来说几句", text(detail, R.id.game_detial_button));
        SwipeRecyclerView list = (SwipeRecyclerView) fragment(detail, CommentListFragment.class).getView().findViewById(R.id.swipeRecyclerView);
        // Game 101 starts with two comments, and row 0 is the newest.
        AppHarness.waitFor(() -> rows(list, R.id.game_common_content).size() == 2);
        View newest = rows(list, R.id.game_common_content).get(0);
        assertEquals("新版本平衡性好多了。", text(newest, R.id.game_common_content));
        assertEquals("路过的指挥官", text(newest, R.id.game_common_name));
        // The expected count is computed before the tap: a shown count of 4 should become 5.
        String liked = String.valueOf(Integer.parseInt(text(newest, R.id.zan_num)) + 1);

        newest.findViewById(R.id.submit_comm_relative).performClick();
        AppHarness.waitFor(() -> text(rows(list, R.id.game_common_content).get(0), R.id.zan_num).equals(liked));
        // A second like on the same comment is refused with a toast and leaves the count at the
        // value reached above.
        rows(list, R.id.game_common_content).get(0).findViewById(R.id.submit_comm_relative).performClick();
        assertEquals("您已经点赞过", ShadowToast.getTextOfLatestToast());
        assertEquals(liked, text(rows(list, R.id.game_common_content).get(0), R.id.zan_num));

        detail.findViewById(R.id.game_detial_button).performClick();
        // The comment popup is a PopupWindow rather than a dialog, so it is taken from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText input = (EditText) popup.getContentView().findViewById(R.id.comment_content);
        input.setText("好");
        input.setSelection(1);
        // Inserts a surrogate pair (a character outside the Basic Multilingual Plane) after the
        // first character; the input rejects it and the text stays unchanged.
        input.getText().insert(1, "\uD83D\uDE00");
        assertEquals("好", input.getText().toString());
        input.getText().append("玩，推荐");
        popup.getContentView().findViewById(R.id.submit_comm).performClick();
        // A new comment goes to the top of the list, so the count grows to 3 and row 0 carries the
        // new text with the logged-in user's name.
        AppHarness.waitFor(() -> rows(list, R.id.game_common_content).size() == 3);
        assertEquals("好玩，推荐", text(rows(list, R.id.game_common_content).get(0), R.id.game_common_content));
        assertEquals("玩家一号", text(rows(list, R.id.game_common_content).get(0), R.id.game_common_name));
        // Submitting also closes the popup.
        assertFalse(popup.isShowing());
    }

    /** The logged-in user shares a game to QQ and another to WeChat moments; each share is reported. */
    @Test
    public void shareToQqAndWeChatIsReported() throws Exception {
        Activity main = home();
        AppHarness.login(main);
        Activity detail = detailFromRow(main, 1, "龙城传说");
        // A QQ share is reported within the app, and the points toast confirms that the report was
        // answered.
        shareDialog(detail).findViewById(R.id.share_qq).performClick();
        AppHarness.waitFor(() -> ShadowToast.showedToast("分享成功，获得5积分"));

        // Finishes the first detail before opening another from the same home screen.
        detail.finish();
        detail = detailFromRow(main, 2, "萌宠大作战");
        // Clears earlier toasts so the wait below cannot match the QQ share's toast.
        ShadowToast.reset();
        shareDialog(detail).findViewById(R.id.share_wxf).performClick();
        // The WeChat share starts WXEntryActivity from the application context, not from the
        // detail, so the intent is read from the application's shadow.
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXEntryActivity with that intent plays the WeChat callback, and the report then
        // produces the same points toast.
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        AppHarness.waitFor(() -> ShadowToast.showedToast("分享成功，获得5积分"));
    }

    /** AppDetialActivity (which nothing starts) opens a game by gameID too, or by the game itself. */
    @Test
    public void appDetailShowsTheGameById() throws Exception {
        Activity detail = appDetail("104");
        // The id path loads the game asynchronously, so the test waits for the name.
        AppHarness.waitFor(() -> text(detail, R.id.game_name).equals("极速飞车"));
        assertEquals("31676次下载", text(detail, R.id.game_downnum));
        // A GameBean parsed from JSON with only these four fields is passed whole in the intent.
        GameBean game = new Gson().fromJson("{id:'104',name:'极速飞车',downloadnum:'31676',filesize:'45056'}", GameBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetialActivity.class).putExtra("gameBean", game);
        // No wait is needed here: the screen fills at once from the passed game. The button shows
        // its filesize, 45056.
        Activity byGame = Robolectric.buildActivity(AppDetialActivity.class, intent).setup().get();
        assertEquals("极速飞车", text(byGame, R.id.game_name));
        assertEquals("31676次下载", text(byGame, R.id.game_downnum));
        assertEquals("下载(45056)", text(byGame, R.id.game_detial_button));
    }

    /** AppDetialActivity (which nothing starts) on the game with this id. */
    static Activity appDetail(String gameId) {
        // Builds the activity directly from an intent carrying only the gameID extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppDetialActivity.class).putExtra("gameID", gameId);
        return Robolectric.buildActivity(AppDetialActivity.class, intent).setup().get();
    }

    /** The home screen closed while its games were asked for again: their late answer finds no screen to fill, and nothing fails. */
    @Test
    public void gamesAnsweredAfterTheHomeScreenClosedAreDropped() throws Exception {
        Activity main = home();
        // Starts a reload and then destroys the screen before the answer arrives.
        refreshListener((SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView)).onRefresh();
        new Instrumentation().callActivityOnDestroy(main);
        // settle lets the pending answer come in; the test passes as long as nothing throws on the
        // destroyed screen.
        AppHarness.settle();
    }

    /** Game icons ask for a thumbnail: a size in the file name is replaced, another word after "_" is kept. */
    @Test
    public void thumbnailNamesReplaceOnlyASize() {
        // The trailing 200x200 is a size, so it is replaced by the requested 120x120.
        assertEquals("upload/game_120x120.png", ImageLoaderHelper.buildThumbnailUrl("upload/game_200x200.png", 120, 120));
        // "box" is not a size, so it is kept and _120x120 is appended after it.
        assertEquals("upload/game_box_120x120.png", ImageLoaderHelper.buildThumbnailUrl("upload/game_box.png", 120, 120));
    }

    /** Subscribing, writing a comment and liking one need a user: a guest is sent to log in. */
    @Test
    public void guestIsSentToLogInToSubscribeCommentOrLike() throws Exception {
        FragmentActivity detail = detailFromRow(home(), 0, "星海争霸");
        // No activity has been started yet, so each getNextStartedActivity below sees only the
        // intent from its own tap.
        assertNull(shadowOf(detail).getNextStartedActivity());
        detail.findViewById(R.id.game_subscribe).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        ((TabLayout) detail.findViewById(R.id.tab_FindFragment_title)).getTabAt(3).select();
        detail.findViewById(R.id.game_detial_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        SwipeRecyclerView list = (SwipeRecyclerView) fragment(detail, CommentListFragment.class).getView().findViewById(R.id.swipeRecyclerView);
        // Comments load after the tab is selected, so the test waits for at least two rows before
        // liking one.
        AppHarness.waitFor(() -> rows(list, R.id.game_common_content).size() >= 2);
        rows(list, R.id.game_common_content).get(0).findViewById(R.id.submit_comm_relative).performClick();
        // The redirect after a guest's like arrives later than the other two redirects, so the
        // test waits for it.
        AppHarness.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The guest's subscribe tap left game 101 unsubscribed.
        assertFalse(UserSession.isSubscribed("101"));
    }

    /** Each QQ share reports its own game: a second game shared after a first one earns its points too. */
    @Test
    public void qqShareOfASecondGameReportsThatGame() throws Exception {
        Activity main = home();
        AppHarness.login(main);
        Activity first = detailFromRow(main, 3, "极速飞车");
        shareDialog(first).findViewById(R.id.share_qq).performClick();
        AppHarness.waitFor(() -> ShadowToast.showedToast("分享成功，获得5积分"));
        first.finish();

        ShadowToast.reset();
        Activity second = detailFromRow(main, 4, "三国群英");
        shareDialog(second).findViewById(R.id.share_qq).performClick();
        AppHarness.waitFor(() -> ShadowToast.showedToast("分享成功，获得5积分"));
    }

    /** The app past the guide on its home tab, once the first page of games is in. */
    static Activity home() throws Exception {
        // A started app has no portal session and has not checked a login yet; statics of an earlier test outlive it here.
        AccountUtils.record("");
        // Clears the flag so the login check runs again on this launch instead of being skipped
        // because of an earlier test.
        MainApplication.isLoginChecked = false;
        // With "isfirst" stored as "true", the launch forwards to MainActivity, which the
        // assertion below requires.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        // follow moves from the launched entry activity to the activity it started.
        Activity main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // Waits for at least one game row, so every caller starts with the first page already
        // shown.
        AppHarness.waitFor(() -> gameRows(list).size() > 0);
        return main;
    }

    /** The game rows a list shows now, laid out tall enough to hold every row. */
    static List<View> gameRows(SwipeRecyclerView list) {
        return rows(list, R.id.game_item);
    }

    /** The rows of a list that hold the view marker. */
    static List<View> rows(SwipeRecyclerView list, int marker) {
        RecyclerView recycler = list.getRecyclerView();
        // Measures and lays out at 1080 by 40000 pixels, tall enough for every loaded item to get
        // a child view, so off-screen rows count too. Because the layout is redone on every call,
        // the rows reflect the adapter's current data.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 40000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Children without the marker view (other row kinds) are skipped, so the marker
            // chooses which rows to return.
            if (recycler.getChildAt(i).findViewById(marker) != null) {
                rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }

    /** Opens the detail of the game in a home list row and waits for it to show. */
    static FragmentActivity detailFromRow(Activity main, int row, String name) throws Exception {
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // Opens the game from its game_item view, as a user's tap would.
        gameRows(list).get(row).findViewById(R.id.game_item).performClick();
        FragmentActivity detail = (FragmentActivity) AppHarness.follow(main);
        // Waits on the expected name because the detail fills its fields only after its data
        // arrives.
        AppHarness.waitFor(() -> text(detail, R.id.game_name).equals(name));
        return detail;
    }

    /** Taps the detail's share icon and returns the sheet it opens. */
    static Dialog shareDialog(Activity detail) {
        detail.findViewById(R.id.game_share).performClick();
        // The share sheet is the newest dialog shown, so this must run right after the tap.
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the ImageView shows the picture of the resource. */
    static boolean shows(ImageView view, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bitmap.sameAs returns false when configs differ, so the resource is decoded as RGB_565
        // to compare pixels in the same config.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap expected = BitmapFactory.decodeStream(view.getResources().openRawResource(resId), null, options);
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    /** The image address an ImageView is loading (the loader's key is the address + "_WxH"). */
    static String loading(ImageView view) {
        String key = ImageLoader.getInstance().getLoadingUriForView(view);
        // Cuts at the last underscore only. For example, a key of ".../game6_120x120.png_120x120"
        // yields ".../game6_120x120.png", so underscores inside the address itself are kept.
        return key.substring(0, key.lastIndexOf('_'));
    }

    /** The stars a StarBar shows. */
    static float starMark(StarBar bar) throws Exception {
        // starMark is private to StarBar, so it is read by reflection.
        Field field = StarBar.class.getDeclaredField("starMark");
        field.setAccessible(true);
        return field.getFloat(bar);
    }

    /**
     * Returns the first attached fragment of the type; if none is attached it throws
     * AssertionError, which fails the test and names the missing type.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ViewPager bannerPager(Activity main) {
        // The banner's ViewPager is the first child of the cycleView container.
        return (ViewPager) ((ViewGroup) main.findViewById(R.id.cycleView)).getChildAt(0);
    }

    /** What a pull on the list calls when the user releases it. */
    static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRecyclerView list) throws Exception {
        // mListener is private to SwipeRefreshLayout, and the SwipeRefreshLayout is taken as the
        // list's first child.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) field.get(list.getChildAt(0));
    }

    private static Class<?> opened(Activity from, int viewId) throws Exception {
        // Taps the view, then returns the class of the activity that follow yields for that tap.
        from.findViewById(viewId).performClick();
        return AppHarness.follow(from).getClass();
    }
}
