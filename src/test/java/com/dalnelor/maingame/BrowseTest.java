/*
 * Tests the browsing screens end to end against the data seeded in StubServer. Each test launches
 * the app past the guide, clicks through the home shortcuts to news, categories, new games,
 * rankings, search and topics, and checks the rows the lists show. page fetches a pager fragment's
 * view once it exists. rows lays a list out on a very tall screen and keeps the children that hold
 * a known text id. find, climb and click locate text in the tree and tap the cells that hold it.
 * The bridge tests call JsBridge from Java and watch either the web view's last loaded javascript:
 * url or the JsCallEvents posted on EventBusHolder.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnelor.maingame.activity.MainActivity;
import com.dalnelor.maingame.activity.feature.FeatureActivity;
import com.dalnelor.maingame.activity.feature.FeatureGameDetialActivity;
import com.dalnelor.maingame.activity.feature.FeatureImagePagerActivity;
import com.dalnelor.maingame.activity.home.AppTypeListActivity;
import com.dalnelor.maingame.activity.home.GameChartsActivity;
import com.dalnelor.maingame.activity.home.GameDetialActivity;
import com.dalnelor.maingame.activity.home.GameInfoActivtity;
import com.dalnelor.maingame.activity.home.GameInfoDetialActivity;
import com.dalnelor.maingame.activity.home.GameTypeActivity;
import com.dalnelor.maingame.activity.home.GameTypeListActivity;
import com.dalnelor.maingame.activity.home.NewGameActivity;
import com.dalnelor.maingame.activity.home.SearchActivity;
import com.dalnelor.maingame.bean.SearchWord;
import com.dalnelor.maingame.browser.EventBusHolder;
import com.dalnelor.maingame.browser.HttpCacheStore;
import com.dalnelor.maingame.browser.JsBridge;
import com.dalnelor.maingame.browser.JsCallEvent;
import com.dalnelor.maingame.cache.CacheStore;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiUrls;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends AppTest {

    /** The news list from the home shortcut, an article, and the page's bridge (ajax with its cache, clearCache). */
    @Test
    public void newsListOpensAnArticleWhosePageCanCallTheServer() throws Exception {
        Activity news = fromHome(R.id.game_information);
        assertTrue(news instanceof GameInfoActivtity);
        View list = news.findViewById(R.id.swipeRecyclerView);
        // rows lays the list out again on every poll, so rows bound after the reply arrives are
        // counted as soon as they exist.
        AppHarness.waitFor(() -> rows(list).size() == 10);
        assertEquals("休闲游戏排行", text(rows(list).get(0), R.id.infomation_name));

        rows(list).get(0).findViewById(R.id.infomation_linear).performClick();
        Activity article = AppHarness.follow(news);
        assertTrue(article instanceof GameInfoDetialActivity);
        WebView web = (WebView) article.findViewById(R.id.mWebView);
        assertEquals("http://test.gameportal.example/news/312.shtml", shadowOf(web).getLastLoadedUrl());

        // The bridge is registered under the JavaScript name maingame, and the test calls its
        // methods directly, as the page would.
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("maingame");
        String url = ApiUrls.CONTENT_DATA_URL;
        // The argument is a JavaScript-style object literal with unquoted keys and single-quoted
        // values. beforeSend, success, error and complete name page functions, which the bridge
        // calls through javascript: urls.
        bridge.ajax("{url:'" + url + "',type:'get',cache:true,data:{appid:'105',pagesize:'1'},"
                + "beforeSend:'sending',success:'shown',error:'failed',complete:'done'}");
        // complete is the last callback, and the cache assertions below assume the answer has been
        // stored by the time it is called.
        AppHarness.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:done("));
        // kept under the url with its data
        String query = AsyncHttpClient.getUrlWithQueryString(false, url, new RequestParams("appid", "105", "pagesize", "1"));
        assertTrue(HttpCacheStore.getInstance(article).getResponse(query).contains("三国群英新手指南"));
        bridge.clearCache();
        assertFalse(HttpCacheStore.getInstance(article).hasUrl(query));
        // closed, the article lets its web view go
        new Instrumentation().callActivityOnDestroy(article);
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    /** A game's news tab (home list → game detail → 资讯) lists that game's news of the news catalog. */
    @Test
    public void gameDetailNewsTabListsTheGamesNews() throws Exception {
        Activity main = launchMain();
        View home = main.findViewById(R.id.swipeRecyclerView);
        // The home list fills in asynchronously, so the test waits until the title is shown and
        // then climbs from that text to its game_item container to click it.
        AppHarness.waitFor(() -> find(home, "三国群英") != null);
        climb(find(home, "三国群英"), R.id.game_item).performClick();
        Activity detail = AppHarness.follow(main);
        assertTrue(detail instanceof GameDetialActivity);
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tab_FindFragment_title);
        // The four tabs appear only after the game detail has loaded.
        AppHarness.waitFor(() -> tabs.getTabCount() == 4);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        View newsTab = page(detail, R.id.gamedetial_viewPager, 2);
        AppHarness.waitFor(() -> rows(newsTab).size() == 2);
        // Only this game's news may appear, in the order shown.
        assertEquals(Arrays.asList("三国群英攻略：武将搭配", "三国群英新版本上线"), texts(newsTab, R.id.infomation_name));
    }

    /** Categories → one category's hot and new games → the apps category, whose two tabs differ. */
    @Test
    public void categoryListsItsGamesHotAndNewAndTheAppsCategory() throws Exception {
        Activity types = fromHome(R.id.game_type);
        assertTrue(types instanceof GameTypeActivity);
        View root = types.getWindow().getDecorView();
        AppHarness.waitFor(() -> find(root, "角色扮演") != null);
        // The count label sits in the same cell as the name, so it is found through the name
        // view's parent.
        assertEquals("共4款", text((View) find(root, "角色扮演").getParent(), R.id.game_type_num));
        // The apps category must not appear among the game categories.
        assertEquals(null, find(root, "精品应用"));
        click(find(root, "角色扮演"));
        Activity category = AppHarness.follow(types);
        assertTrue(category instanceof GameTypeListActivity);
        assertEquals("角色扮演", ((TextView) category.findViewById(R.id.title_name)).getText().toString());
        // game_most is the label of the newest tab.
        assertEquals("最新", ((TextView) category.findViewById(R.id.game_most)).getText().toString());
        View newest = page(category, R.id.newgame_viewPager, 0);
        AppHarness.waitFor(() -> rows(newest).size() == 4);
        assertEquals(Arrays.asList("龙城传说", "仙剑奇缘", "梦幻西游记", "武侠江湖"), texts(newest, R.id.game_name));
        category.findViewById(R.id.game_hot).performClick();
        // Checked right away, without waiting, so the tap must switch the pager synchronously.
        assertEquals(1, ((ViewPager) category.findViewById(R.id.newgame_viewPager)).getCurrentItem());
        View hottest = page(category, R.id.newgame_viewPager, 1);
        AppHarness.waitFor(() -> rows(hottest).size() == 4);
        assertEquals(Arrays.asList("梦幻西游记", "仙剑奇缘", "武侠江湖", "龙城传说"), texts(hottest, R.id.game_name));

        ViewGroup typeList = (ViewGroup) types.findViewById(R.id.pull_to_refresh_list);
        // The apps entry is the type list's last child, and its app_hot_relative view is the one
        // that opens the apps category.
        typeList.getChildAt(typeList.getChildCount() - 1).findViewById(R.id.app_hot_relative).performClick();
        Activity apps = AppHarness.follow(types);
        assertTrue(apps instanceof AppTypeListActivity);
        View newApps = page(apps, R.id.newgame_viewPager, 0);
        View hotApps = page(apps, R.id.newgame_viewPager, 1);
        // page has already made both fragments, so both lists load at once and are waited for
        // together.
        AppHarness.waitFor(() -> rows(newApps).size() == 3 && rows(hotApps).size() == 3);
        assertEquals(Arrays.asList("萌宠大作战", "消除达人", "极速飞车"), texts(newApps, R.id.game_name));
        assertEquals(Arrays.asList("极速飞车", "萌宠大作战", "消除达人"), texts(hotApps, R.id.game_name));
    }

    /** New games: the newest of all games, and the most downloaded on the other tab. */
    @Test
    public void newGamesShowsNewestAndHottest() throws Exception {
        Activity newGames = fromHome(R.id.new_game_relative);
        assertTrue(newGames instanceof NewGameActivity);
        View newest = page(newGames, R.id.newgame_viewPager, 0);
        AppHarness.waitFor(() -> rows(newest).size() == 10);
        // Only the first three names are checked, because the page holds ten rows.
        assertEquals(Arrays.asList("神域战纪", "龙城传说", "末日求生"), texts(newest, R.id.game_name).subList(0, 3));
        newGames.findViewById(R.id.game_hot).performClick();
        View hottest = page(newGames, R.id.newgame_viewPager, 1);
        AppHarness.waitFor(() -> rows(hottest).size() == 10);
        assertEquals(Arrays.asList("梦幻西游记", "仙剑奇缘", "三国群英"), texts(hottest, R.id.game_name).subList(0, 3));
    }

    /** Rankings: the catalog list gives one tab per chart, each chart its own order. */
    @Test
    public void rankingsShowOneChartPerCatalog() throws Exception {
        Activity charts = fromHome(R.id.game_charts);
        assertTrue(charts instanceof GameChartsActivity);
        ViewGroup tabs = (ViewGroup) charts.findViewById(R.id.mRadioGroup_content);
        // One tab per chart in the catalog list: three in the seeded data.
        assertEquals(3, tabs.getChildCount());
        assertEquals("新游榜", ((TextView) tabs.getChildAt(1)).getText().toString());
        View hot = page(charts, R.id.rankViewPager, 0);
        AppHarness.waitFor(() -> rows(hot).size() == 10);
        assertEquals(Arrays.asList("梦幻西游记", "仙剑奇缘", "三国群英"), texts(hot, R.id.game_name).subList(0, 3));
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) charts.findViewById(R.id.rankViewPager)).getCurrentItem());
        View newest = page(charts, R.id.rankViewPager, 1);
        AppHarness.waitFor(() -> rows(newest).size() == 10);
        assertEquals(Arrays.asList("神域战纪", "龙城传说", "末日求生"), texts(newest, R.id.game_name).subList(0, 3));
    }

    /** Search: a cached hot word searches games and news; a typed word searches again. */
    @Test
    public void searchByHotWordThenByTypedWord() throws Exception {
        Activity main = launchMain();
        // The hot words are cached under SEARCHWORDKEY after the main screen starts. Waiting for
        // them here lets the search screen show them.
        AppHarness.waitFor(() -> CacheStore.getInstance(main).getList("SEARCHWORDKEY", new SearchWord()) != null);
        main.findViewById(R.id.toolbar_title).performClick();
        Activity search = AppHarness.follow(main);
        assertTrue(search instanceof SearchActivity);
        View root = search.getWindow().getDecorView();
        AppHarness.waitFor(() -> find(root, "三国") != null);
        // click taps the grid cell, which fills the input with the word and runs the search.
        click(find(root, "三国"));
        assertEquals("三国", ((EditText) search.findViewById(R.id.search_et_input)).getText().toString());
        View games = page(search, R.id.search_viewPager, 0);
        AppHarness.waitFor(() -> rows(games).size() == 1);
        assertEquals("三国群英", text(rows(games).get(0), R.id.game_name));
        search.findViewById(R.id.search_info).performClick();
        View news = page(search, R.id.search_viewPager, 1);
        AppHarness.waitFor(() -> rows(news).size() == 3);
        assertEquals("三国群英新手指南", text(rows(news).get(0), R.id.infomation_name));

        ((EditText) search.findViewById(R.id.search_et_input)).setText("仙剑");
        search.findViewById(R.id.search_btn).performClick();
        // The same news fragment is reused, so its row count drops from 3 to 1 once the new answer
        // is bound.
        AppHarness.waitFor(() -> rows(news).size() == 1);
        assertEquals("仙剑奇缘资料片公布", text(rows(news).get(0), R.id.infomation_name));
        search.findViewById(R.id.search_game).performClick();
        // The name is checked as well as the count, because the earlier result also had exactly
        // one game row.
        AppHarness.waitFor(() -> rows(games).size() == 1 && text(rows(games).get(0), R.id.game_name).equals("仙剑奇缘"));
    }

    /** Topics: a game topic opens its article with hot games; a photo set opens its gallery. */
    @Test
    public void topicsOpenTheirArticleAndTheirGallery() throws Exception {
        Activity feature = fromHome(R.id.game_feature);
        assertTrue(feature instanceof FeatureActivity);
        View topics = page(feature, R.id.special_viewPager, 0);
        AppHarness.waitFor(() -> rows(topics).size() == 2);
        rows(topics).get(0).findViewById(R.id.game_featureitem).performClick();
        Activity article = AppHarness.follow(feature);
        assertTrue(article instanceof FeatureGameDetialActivity);
        assertEquals("三国题材专题", ((TextView) article.findViewById(R.id.title_name)).getText().toString());
        View games = article.findViewById(R.id.recyclerView);
        AppHarness.waitFor(() -> rows(games).size() == 10);
        assertEquals("梦幻西游记", text(rows(games).get(0), R.id.game_name));

        feature.findViewById(R.id.special_photo).performClick();
        // Tapping special_photo retitles the screen with the photo string and moves the pager to
        // page 1.
        assertEquals(feature.getString(R.string.special_photo),
                ((TextView) feature.findViewById(R.id.title_name)).getText().toString());
        View photos = page(feature, R.id.special_viewPager, 1);
        AppHarness.waitFor(() -> rows(photos).size() == 2);
        assertEquals("仙剑奇缘原画", text(rows(photos).get(0), R.id.feature_text));
        rows(photos).get(0).findViewById(R.id.photoitem).performClick();
        Activity gallery = AppHarness.follow(feature);
        assertTrue(gallery instanceof FeatureImagePagerActivity);
        // The indicator text is the position over the total, then two spaces, then the shown
        // image's text.
        assertEquals("1/3  主角", ((TextView) gallery.findViewById(R.id.indicator)).getText().toString());
        // Tapping the image hides the indicator's background.
        gallery.findViewById(R.id.image).performClick();
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_indicator_background).getVisibility());
    }

    /** Paging: scrolling to the end of the news list appends the last page once and then says there is no more. */
    @Test
    public void newsListAppendsTheLastPageOnceAndStops() throws Exception {
        Activity news = fromHome(R.id.game_information);
        View list = news.findViewById(R.id.swipeRecyclerView);
        // 12 rows is the first page of 10 plus 2 from the last page. The tall layout brings the
        // list's end into view, and that asks for the next page without any scrolling.
        AppHarness.waitFor(() -> rows(list).size() == 12);
        assertEquals("三国群英新版本上线", text(rows(list).get(11), R.id.infomation_name));
        // A news item without a summary shows this text in its detail field.
        assertEquals("暂无内容.", text(rows(list).get(4), R.id.infomation_detial));
        AppHarness.waitFor(() -> find(list, "没有更多数据...") != null);
        // Once the no-more text is shown the count is still 12, so the last page was appended
        // once, not twice.
        assertEquals(12, rows(list).size());
    }

    /** A category of the theme group (not 38) sends its id second in the tags and lists the games of that tag. */
    @Test
    public void themeCategoryListsTheGamesOfItsTag() throws Exception {
        Activity types = fromHome(R.id.game_type);
        View root = types.getWindow().getDecorView();
        AppHarness.waitFor(() -> find(root, "仙侠") != null);
        click(find(root, "仙侠"));
        Activity category = AppHarness.follow(types);
        // The category id is sent second in the tags, after 0.
        assertEquals("0,32", category.getIntent().getStringExtra("tags"));
        View newest = page(category, R.id.newgame_viewPager, 0);
        AppHarness.waitFor(() -> rows(newest).size() == 3);
        assertEquals(Arrays.asList("龙城传说", "仙剑奇缘", "梦幻西游记"), texts(newest, R.id.game_name));
    }

    /** Search input: nothing typed only asks for input; the keyboard's search action runs the search. */
    @Test
    public void searchNeedsInputAndRunsFromTheKeyboard() throws Exception {
        Activity search = fromHome(R.id.toolbar_title);
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The empty input only shows a toast. No adapter on the pager means no search ran.
        assertEquals(null, ((ViewPager) search.findViewById(R.id.search_viewPager)).getAdapter());
        EditText input = (EditText) search.findViewById(R.id.search_et_input);
        input.setText("策略");
        // Sends the keyboard's search action to the input's editor-action listener, as pressing
        // the key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View games = page(search, R.id.search_viewPager, 0);
        AppHarness.waitFor(() -> rows(games).size() == 2);
        assertEquals(Arrays.asList("星海争霸", "三国群英"), texts(games, R.id.game_name));
    }

    /** The page's bridge: a post is answered but never cached; an unknown type and the page's toast show toasts. */
    @Test
    public void bridgeCachesOnlyGetsAndShowsToasts() throws Exception {
        WebView web = article();
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("maingame");
        String url = ApiUrls.SEARCH_WORD_URL;
        // The post asks for caching, yet it must leave no entry under its url once complete has
        // run.
        bridge.ajax("{url:'" + url + "',type:'post',cache:true,data:{},success:'shown',error:'failed',complete:'done'}");
        AppHarness.waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:done("));
        assertFalse(HttpCacheStore.getInstance(web.getContext()).hasUrl(url));
        // An unknown type shows its toast synchronously, so no wait is needed before checking it.
        bridge.ajax("{url:'" + url + "',type:'put'}");
        assertEquals("[ERROR]不支持的类型:ajax.type=put", ShadowToast.getTextOfLatestToast());
        bridge.toast("来自页面");
        assertEquals("来自页面", ShadowToast.getTextOfLatestToast());
    }

    /** A cached get that fails gets the latest answer to that same query (url and data), not to another one. */
    @Test
    public void aFailedGetGetsItsOwnQuerysLatestCachedAnswer() throws Exception {
        WebView web = article();
        JsBridge bridge = (JsBridge) shadowOf(web).getJavascriptInterface("maingame");
        PageCalls page = new PageCalls();
        // PageCalls collects every call the bridge hands the page. It is unregistered in finally
        // even when an assertion fails.
        EventBusHolder.getInstance().register(page);
        try {
            // These two gets fill the cache with one answer for each query.
            assertTrue(getNews(bridge, page, "新服").contains("龙城传说开启新服"));
            assertTrue(getNews(bridge, page, "指南").contains("三国群英新手指南"));
            // the server has more news on the first query now
            JsonArray all = StubServer.area("browse").getAsJsonArray("news");
            JsonObject added = new JsonObject();
            for (String field : new String[] {"id", "catalogalias", "appid", "title", "summary", "publishdate", "logofile", "link"}) {
                // The added item gets every field a news entry carries, all empty except title and
                // publishdate.
                added.addProperty(field, field.equals("title") ? "新服预告" : field.equals("publishdate") ? "1702000000" : "");
            }
            all.add(added);
            try {
                // This get stores a newer answer for the 新服 query, one that includes the added
                // item.
                assertTrue(getNews(bridge, page, "新服").contains("新服预告"));
            } finally {
                all.remove(added);
            }
            // failNext makes the next request to this url come back with HTTP status 500 and no
            // body.
            StubServer.failNext(ApiUrls.CONTENT_DATA_URL, 500, null);
            String guide = getNews(bridge, page, "指南");
            // The failed get still reaches success ("shown:") with the cached answer for 指南. Had
            // it taken the latest cached answer of any query, the result would contain 新服.
            assertTrue(guide.startsWith("shown:") && guide.contains("三国群英新手指南") && !guide.contains("新服"));
            StubServer.failNext(ApiUrls.CONTENT_DATA_URL, 500, null);
            // The failed 新服 get returns the updated answer, so each query's cache entry holds its
            // latest reply.
            assertTrue(getNews(bridge, page, "新服").contains("新服预告"));
        } finally {
            EventBusHolder.getInstance().unregister(page);
        }
    }

    /** The web view of an article opened from the news list. */
    private static WebView article() throws Exception {
        Activity news = fromHome(R.id.game_information);
        View list = news.findViewById(R.id.swipeRecyclerView);
        // At least ten rows, since the list may have appended its next page by now.
        AppHarness.waitFor(() -> rows(list).size() >= 10);
        rows(list).get(1).findViewById(R.id.infomation_linear).performClick();
        return (WebView) AppHarness.follow(news).findViewById(R.id.mWebView);
    }

    /** Has the page's bridge get the news matching the query, cached, and returns the page's first call: "name:data". */
    private static String getNews(JsBridge bridge, PageCalls page, String query) throws InterruptedException {
        // Cleared so that calls left over from an earlier query are not counted.
        page.calls.clear();
        bridge.ajax("{url:'" + ApiUrls.CONTENT_DATA_URL + "',type:'get',cache:true,data:{query:'" + query + "'},"
                + "success:'shown',error:'failed',complete:'done'}");
        // No beforeSend is given, so exactly two calls arrive: success or error, then complete.
        // The first is the answer.
        AppHarness.waitFor(() -> page.calls.size() == 2);
        // Formatted as the called function's name, a colon, then the data, e.g. shown:{...}.
        return page.calls.get(0).getName() + ":" + page.calls.get(0).getData();
    }

    /** What the bridge hands the page. */
    public static class PageCalls {
        /**
         * Every event the bridge posts, in the order it was received.
         */
        final List<JsCallEvent> calls = new ArrayList<>();

        @Subscribe
        public void onCall(JsCallEvent call) {
            calls.add(call);
        }
    }

    /** Rankings the server turns down: the loading closes and the server's message shows. */
    @Test
    public void rankingsTurnedDownShowTheServersMessage() throws Exception {
        Activity main = launchMain();
        // The reply is HTTP 200, but its _Status is 0, and its _Message is the text expected in
        // the toast.
        StubServer.failNext(ApiUrls.CATALOG_LIST_URL, 200, "{\"_Status\":0,\"_Message\":\"排行榜维护中\",\"_RESULT\":[]}");
        main.findViewById(R.id.game_charts).performClick();
        // Taken right after the click, so this is the loading dialog shown while the request is
        // out.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppHarness.waitFor(() -> ShadowToast.showedToast("排行榜维护中"));
        assertFalse(loading.isShowing());
    }

    /** Charts: swiping to a chart selects its tab; ranks after the third show their number. */
    @Test
    public void chartTabsFollowThePagerAndRowsShowTheirRank() throws Exception {
        Activity charts = fromHome(R.id.game_charts);
        ViewGroup tabs = (ViewGroup) charts.findViewById(R.id.mRadioGroup_content);
        ((ViewPager) charts.findViewById(R.id.rankViewPager)).setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        View expected = page(charts, R.id.rankViewPager, 2);
        AppHarness.waitFor(() -> rows(expected).size() == 10);
        // The fourth row (index 3) shows its number, while the first rows hide theirs.
        assertEquals("4", text(rows(expected).get(3), R.id.game_charts_left_txt));
        assertEquals(View.GONE, rows(expected).get(0).findViewById(R.id.game_charts_left_txt).getVisibility());
    }

    /** Launches the app past the guide and returns the main screen. */
    private static Activity launchMain() throws Exception {
        // Committed before launch, because follow takes the next start immediately: the launcher
        // must ask for MainActivity during its own setup, with the flag already set.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        assertTrue(main instanceof MainActivity);
        return main;
    }

    /** Clicks a view of the home tab and returns the screen that click opens (once it asks for one). */
    private static Activity fromHome(int viewId) throws Exception {
        Activity main = launchMain();
        main.findViewById(viewId).performClick();
        // The click may open the next screen only after a reply, so the test waits for the request
        // to start an activity.
        AppHarness.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return AppHarness.follow(main);
    }

    /** The root view of a pager's page, once the pager has made it. */
    private static View page(Activity activity, int pagerId, int index) throws InterruptedException {
        PagerAdapter adapter = ((ViewPager) activity.findViewById(pagerId)).getAdapter();
        // The fragment comes from the adapter's getItem, which works where getItem returns the
        // instance the pager shows. Any other adapter type throws ClassCastException.
        Fragment fragment = adapter instanceof FragmentPagerAdapter ? ((FragmentPagerAdapter) adapter).getItem(index)
                : ((FragmentStatePagerAdapter) adapter).getItem(index);
        // A fragment whose view is never made makes waitFor time out after 15 seconds.
        AppHarness.waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    /** Lays a view tree out on a tall screen, so that lists bind all their rows. */
    private static void layout(View view) {
        // An exact 1080 by 20000 size is tall enough for a list to bind every row rather than one
        // screenful, e.g. all 12 news rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 20000);
    }

    /** The rows (news, game, topic or photo items) the first list under root shows now. */
    private static List<View> rows(View root) {
        // A missing root yields no rows, so a waitFor on the count keeps polling instead of
        // throwing.
        if (root == null) {
            return new ArrayList<>();
        }
        // root is either the RecyclerView itself or holds a SwipeRecyclerView with id
        // swipeRecyclerView. Anything else throws.
        RecyclerView recycler = root instanceof RecyclerView ? (RecyclerView) root
                : ((SwipeRecyclerView) root.findViewById(R.id.swipeRecyclerView)).getRecyclerView();
        // Laying out again on every call binds the rows whose data arrived since the last call.
        layout(recycler);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            // A child counts as a row if it holds any one of these text ids. Other children are
            // left out, so counts cover item rows only.
            for (int id : new int[]{R.id.infomation_name, R.id.game_name, R.id.game_feature_title, R.id.feature_text}) {
                if (row.findViewById(id) != null) {
                    rows.add(row);
                    break;
                }
            }
        }
        return rows;
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Reads one id from each row, in row order. A row without that id makes text throw.
        for (View row : rows(root)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** The first text view under root (laid out first) that shows the text, or null. */
    private static TextView find(View root, String text) {
        // Lays out the whole window, so list rows anywhere in the tree exist before the search.
        layout(root.getRootView());
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        // Depth-first, parent before children, and the whole text must match exactly.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest view with the id that holds this one. */
    private static View climb(View view, int id) {
        // Walks up through the parents. If no ancestor has the id, the walk ends in an exception
        // rather than returning null.
        while (view.getId() != id) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the list or grid cell that holds the view, as the list does (item click). */
    private static void click(View view) {
        View cell = view;
        // Climbs to the AdapterView's direct child, the cell. performItemClick then calls the
        // list's item listener with the cell's position and id 0, as a tap would.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) cell.getParent();
        list.performItemClick(cell, list.getPositionForView(cell), 0);
    }
}
