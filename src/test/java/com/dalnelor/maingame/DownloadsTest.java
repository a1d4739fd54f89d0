/*
 * Drives the app's game-download flows under Robolectric against the stub server: home list rows,
 * the game detail button, the download manager, package install and remove broadcasts, and the
 * self-update dialog. freshProcess first runs endProcess, so no earlier test's downloads, bound
 * service or TaskDao instance survive into the next test. Each test then launches the app, clicks
 * views, and polls with watch or AppHarness.waitFor, because downloads finish and report on other
 * threads. The helpers read back the effects: the installer intent (assertInstalling), the saved
 * file (apk), and the stats the stub recorded (stats, lastStat).
 */
package com.dalnelor.maingame;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalnelor.maingame.download.EventBusProvider;
import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.dalnelor.maingame.util.ApiUrls;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubserver.StubServer;

import static com.dalnelor.maingame.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AppTest {

    /**
     * Base URL the stub serves game APKs under. apk() appends a file name to it to derive
     * FileDownloader's save path, so that name must be the one the stub's game entry points at.
     */
    private static final String FILES = "http://test.gameportal.example/files/";

    /**
     * As a new process starts: no download DB open yet, no download service bound, fresh event buses (an earlier
     * test's screens stay registered on the static ones), the first run's prompt ahead.
     */
    @Before
    public void freshProcess() throws Exception {
        // Runs the teardown before anything else, so FileDownloader is configured and isFirstRun
        // set only after the previous state is cleared, whichever test ran before.
        endProcess();
        // Robolectric's clock stands still while the harness waits: hand each callback over at once instead of
        // batching them for 10 ms.
        FileDownloader.disableAvoidDropFrame();
        // Most tests set this back to false to skip the auto-install prompt. The two that leave it
        // true expect the prompt after their first finished download.
        MainApplication.isFirstRun = true;
    }

    /** Leaves no download running and no task DB to the tests after this one; AppTest then settles the app. */
    @After
    public void endProcess() throws Exception {
        // Pauses every task before unbinding the service, so no transfer keeps writing into files
        // that a later test checks.
        FileDownloader.getImpl().pauseAll();
        FileDownloader.getImpl().unBindService();
        // Resets TaskDao's field named instance through AppHarness, so the next
        // TaskDao.getInstance does not hand back this test's object.
        AppHarness.clear(TaskDao.class, "instance");
    }

    /** A home list row downloads its game from the stub, shows the state live, asks once about auto install, installs. */
    @Test
    public void listRowDownloadsShowsStateLiveAndInstalls() throws Exception {
        // Wi-Fi lets the click download straight away; on mobile data the same click opens the
        // confirmation dialog instead.
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // Counted before the click, so the later wait needs exactly one new stat for game 101, not
        // merely any.
        int statsBefore = stats("101");
        HomeTest.gameRows(list).get(0).findViewById(R.id.game_download).performClick();
        // The badge reads 1 synchronously after the click, before the stub has sent any bytes.
        assertEquals("1", text(main, R.id.down_num));
        // watch polls the row's button until it shows the install label "安装", which means the file
        // is complete.
        watch(() -> text(HomeTest.gameRows(list).get(0), R.id.game_download), "安装");
        File apk = apk("game1.apk");
        // 41984 bytes is 41 × 1024, the size the stub serves for game1, so the whole file was
        // saved.
        assertEquals(41984, apk.length());
        // The stat reaches the stub asynchronously, so the test waits for the count to grow rather
        // than reading it at once.
        AppHarness.waitFor(() -> stats("101") == statsBefore + 1);
        JsonObject stat = lastStat("101");
        assertEquals("apk", stat.get("type").getAsString());
        assertEquals("cp1", stat.get("cp").getAsString());
        assertEquals("a_index_p", stat.get("source").getAsString());
        // the first download of this run asks about auto install; "cancel" installs now
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您是否打开119游自动安装功能？", text(prompt, R.id.dialog_message));
        // cacel is the layout's id for the prompt's cancel button. Declining auto install makes
        // the app start the installer directly.
        prompt.findViewById(R.id.cacel).performClick();
        assertInstalling(apk);
        // A second click on a finished row sends the installer intent again. The first
        // assertInstalling consumed the earlier intent with getNextStartedActivity, so this call
        // sees a new one.
        HomeTest.gameRows(list).get(0).findViewById(R.id.game_download).performClick();
        assertInstalling(apk);
    }

    /** The row pauses a download while the server is still answering, then resumes it to the end. */
    @Test
    public void listRowPausesAndResumes() throws Exception {
        // With isFirstRun off, no auto-install prompt appears, and the installer starts right
        // after the download.
        MainApplication.isFirstRun = false;
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        HomeTest.gameRows(list).get(1).findViewById(R.id.game_download).performClick();
        // The second click must land while the connecting label "连接中" shows, so the pause happens
        // before the stub has sent the whole file.
        watch(() -> text(HomeTest.gameRows(list).get(1), R.id.game_download), "连接中");
        HomeTest.gameRows(list).get(1).findViewById(R.id.game_download).performClick();
        // The paused label "继续" reaches the row through a download callback, hence the wait.
        AppHarness.waitFor(() -> text(HomeTest.gameRows(list).get(1), R.id.game_download).equals("继续"));
        // FileDownloader reports -2 for a paused task. get(0) is this test's only task, since the
        // teardown left no task database behind.
        assertEquals(-2, TaskDao.getInstance(main).getAllTasks().get(0).getStatus());
        // While paused, nothing has been saved under the APK's final path.
        assertFalse(apk("game2.apk").exists());
        HomeTest.gameRows(list).get(1).findViewById(R.id.game_download).performClick();
        // The toast is checked right after the click, so resuming shows it synchronously.
        assertEquals("正在重新下载", ShadowToast.getTextOfLatestToast());
        watch(() -> text(HomeTest.gameRows(list).get(1), R.id.game_download), "安装");
        // 43008 is 42 × 1024, game2's full size, so the resumed transfer completed the file.
        assertEquals(43008, apk("game2.apk").length());
        assertInstalling(apk("game2.apk"));
    }

    /** The detail's button downloads the game for the logged-in user, live, then installs it. */
    @Test
    public void detailButtonDownloadsAndInstalls() throws Exception {
        MainApplication.isFirstRun = false;
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        // Logged in, so the stat checked later carries this user's id.
        AppHarness.login(main);
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // game_item opens the detail screen; game_download would start the download from the row.
        HomeTest.gameRows(list).get(2).findViewById(R.id.game_item).performClick();
        Activity detail = AppHarness.follow(main);
        TextView button = detail.findViewById(R.id.game_detial_button);
        // The detail button shows the download label with the size only once the game's data has
        // loaded. 44032 is 43 × 1024.
        AppHarness.waitFor(() -> button.getText().toString().equals("下载(44032)"));
        // the game's other detail screen on its comments tab, and one whose game did not load, stay as they are
        Activity comments = HomeTest.appDetail("103");
        AppHarness.waitFor(() -> text(comments, R.id.game_name).equals("萌宠大作战"));
        comments.findViewById(R.id.game_comm).performClick();
        // The next DETAIL_URL request gets a 500, so the detail opened on the following line never
        // loads a game. It must still get through the download events for game 103 without
        // failing.
        StubServer.failNext(ApiUrls.DETAIL_URL, 500, null);
        HomeTest.appDetail("103");
        button.performClick();
        // The badge on the detail screen counts the task as soon as the click adds it.
        assertEquals("1", text(detail, R.id.down_num));
        // seen keeps every distinct label the button showed. Containing the connecting label
        // proves the button updated along the way, not only at the end.
        List<String> seen = watch(() -> button.getText().toString(), "安装");
        assertTrue(seen.toString(), seen.contains("连接中"));
        // The comments-tab screen keeps its comment button label, even though it shows the same
        // game.
        assertEquals("我来说几句", text(comments, R.id.game_detial_button));
        // EventBus logs "Could not dispatch" when a subscriber fails on an event. Finding no such
        // log shows that neither extra detail screen failed on the download events.
        assertFalse(ShadowLog.getLogsForTag("EventBus").stream().anyMatch(log -> log.msg.startsWith("Could not dispatch")));
        // Checks stats() first because lastStat returns null when no stat exists. Waits until the
        // newest stat for 103 carries 1001, the id tied to the login.
        AppHarness.waitFor(() -> stats("103") > 0 && lastStat("103").get("id").getAsString().equals("1001"));
        assertEquals("a_gamedetial_page", lastStat("103").get("source").getAsString());
        // A click on the finished button installs, since isFirstRun is off and no prompt comes
        // first.
        button.performClick();
        assertInstalling(apk("game3.apk"));
    }

    /** On mobile data a download asks first; with the Wi-Fi-only setting on it says so. */
    @Test
    public void mobileDataAsksBeforeDownloadingAndWifiOnlySaysSo() throws Exception {
        MainApplication.isFirstRun = false;
        // Mobile data makes every download click ask before starting.
        network(ConnectivityManager.TYPE_MOBILE);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        HomeTest.gameRows(list).get(3).findViewById(R.id.game_download).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("您目前正处于2G/3G/4G网络，继续下载将产生流量费用,是否继续下载？", text(ask, R.id.dialog_message));
        // Cancelling the data warning leaves no task in the database at all.
        ask.findViewById(R.id.cacel).performClick();
        assertTrue(TaskDao.getInstance(main).getAllTasks().isEmpty());

        // the download settings screen shows "Wi-Fi only" on, as it is from the start
        main.findViewById(R.id.me_tab).performClick();
        // Walks the me tab, the settings screen and the flow entry only to read the toggle's
        // state; nothing on those screens is changed.
        main.findViewById(R.id.me_entry_setting).performClick();
        Activity setting = AppHarness.follow(main);
        setting.findViewById(R.id.flow).performClick();
        Activity flow = AppHarness.follow(setting);
        // Checked means the Wi-Fi-only setting is on.
        assertTrue(((ToggleButton) flow.findViewById(R.id.downgame_change_toggle)).isChecked());
        // Back on the home tab. The list reference taken earlier still points at the home list's
        // view.
        main.findViewById(R.id.home_tab).performClick();

        // The same row's click now gets the Wi-Fi-only wording, and confirm downloads over mobile
        // data anyway.
        HomeTest.gameRows(list).get(3).findViewById(R.id.game_download).performClick();
        ask = ShadowDialog.getLatestDialog();
        assertEquals("您设置了仅在WIFI下载，是否继续下载（注意继续下载可能会消耗大量流量.）!", text(ask, R.id.dialog_message));
        ask.findViewById(R.id.confirm).performClick();
        watch(() -> text(HomeTest.gameRows(list).get(3), R.id.game_download), "安装");
        // 45056 is 44 × 1024, game4's full size.
        assertEquals(45056, apk("game4.apk").length());
    }

    /**
     * The download manager lists every task with its state (a paused one too), deletes one (file, task, row, the
     * title badge) and resumes the other, whose row follows it live.
     */
    @Test
    public void downloadManagerListsTasksDeletesOneAndResumesOne() throws Exception {
        MainApplication.isFirstRun = false;
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // Starts row 5's game and pauses it while connecting, leaving a paused task for the
        // manager to list.
        HomeTest.gameRows(list).get(5).findViewById(R.id.game_download).performClick();
        watch(() -> text(HomeTest.gameRows(list).get(5), R.id.game_download), "连接中");
        HomeTest.gameRows(list).get(5).findViewById(R.id.game_download).performClick();
        AppHarness.waitFor(() -> text(HomeTest.gameRows(list).get(5), R.id.game_download).equals("继续"));
        // Row 4's game is then downloaded to the end from its detail screen.
        HomeTest.gameRows(list).get(4).findViewById(R.id.game_item).performClick();
        Activity detail = AppHarness.follow(main);
        TextView button = detail.findViewById(R.id.game_detial_button);
        AppHarness.waitFor(() -> button.getText().toString().equals("下载(46080)"));
        button.performClick();
        watch(() -> button.getText().toString(), "安装");
        // The badge counts both tasks, the paused one included.
        assertEquals("2", text(detail, R.id.down_num));

        // The title bar's right image opens the download manager.
        detail.findViewById(R.id.title_right_imgview).performClick();
        Activity manager = AppHarness.follow(detail);
        ListView tasks = manager.findViewById(R.id.listView);
        assertEquals(2, tasks.getAdapter().getCount());
        View done = row(tasks, 0);
        assertEquals("三国群英", text(done, R.id.nameTextView));
        assertEquals("下载完成", text(done, R.id.statusTextView));
        assertEquals("安装", text(done, R.id.game_download_status));
        // 46080 bytes is 45 × 1024, shown as 45.00KB on both sides of the slash.
        assertEquals("45.00KB/45.00KB", text(done, R.id.sizeTextView));
        ProgressBar progress = done.findViewById(R.id.game_download_progressbar);
        assertEquals(46080, progress.getMax());
        assertEquals(46080, progress.getProgress());
        View paused = row(tasks, 1);
        assertEquals("梦幻西游记", text(paused, R.id.nameTextView));
        assertEquals("已暂停", text(paused, R.id.statusTextView));
        assertEquals("继续", text(paused, R.id.game_download_status));

        // The row's delete control asks first; only confirm removes the file, task and row.
        done.findViewById(R.id.game_download_delete_reative).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除", text(confirm, R.id.dialog_title));
        confirm.findViewById(R.id.confirm).performClick();
        // The adapter drops the row synchronously with the confirm click.
        assertEquals(1, tasks.getAdapter().getCount());
        assertEquals("梦幻西游记", text(row(tasks, 0), R.id.nameTextView));
        assertFalse(apk("game5.apk").exists());
        assertEquals(1, TaskDao.getInstance(main).getAllTasks().size());
        // The detail screen behind the manager follows the delete: its badge counts 1, and its
        // button loses the finished state and size.
        assertEquals("1", text(detail, R.id.down_num));
        assertEquals("下载", button.getText().toString());

        // The status button of the paused row resumes the download from the manager.
        row(tasks, 0).findViewById(R.id.game_download_status).performClick();
        watch(() -> text(row(tasks, 0), R.id.statusTextView), "下载完成");
        assertEquals("安装", text(row(tasks, 0), R.id.game_download_status));
        // 47104 is 46 × 1024, game6's full size.
        assertEquals(47104, apk("game6.apk").length());

        // Captured before the delete, so the bus check afterwards looks at the object this row had
        // registered.
        Object holder = row(tasks, 0).getTag();
        // Deletes the last task through the long-press selection path instead of the row's own
        // delete button.
        deleteByLongPress(manager, tasks, 0);
        assertEquals(0, tasks.getAdapter().getCount());
        assertTrue(TaskDao.getInstance(main).getAllTasks().isEmpty());
        // closed, the manager takes its rows off the download bus
        new Instrumentation().callActivityOnDestroy(manager);
        // Only a holder that unregisters on destroy passes this check.
        assertFalse(EventBusProvider.getBus().isRegistered(holder));
    }

    /**
     * Installing the downloaded game turns its task to "open" (manager, list row, detail), which launches it;
     * removing it turns the task back to "install".
     */
    @Test
    public void installedOrRemovedPackageUpdatesTheTask() throws Exception {
        MainApplication.isFirstRun = false;
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        HomeTest.gameRows(list).get(6).findViewById(R.id.game_item).performClick();
        Activity detail = AppHarness.follow(main);
        TextView button = detail.findViewById(R.id.game_detial_button);
        // The detail shows the download label with the size once loaded. 48128 is 47 × 1024.
        AppHarness.waitFor(() -> button.getText().toString().equals("下载(48128)"));
        button.performClick();
        watch(() -> button.getText().toString(), "安装");
        detail.findViewById(R.id.title_right_imgview).performClick();
        Activity manager = AppHarness.follow(detail);
        ListView tasks = manager.findViewById(R.id.listView);
        assertEquals("安装", text(row(tasks, 0), R.id.game_download_status));

        // Adds the package with a launcher activity, so the open label can start it.
        install("com.example.game7");
        // Delivered straight to the manifest's receivers; see broadcast for why.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game7")));
        // The receiver's news reaches the manager row later, hence the wait. The list row and
        // detail button are checked after it.
        AppHarness.waitFor(() -> text(row(tasks, 0), R.id.game_download_status).equals("打开"));
        assertEquals("打开", text(HomeTest.gameRows(list).get(6), R.id.game_download));
        assertEquals("打开", button.getText().toString());
        row(tasks, 0).findViewById(R.id.game_download_status).performClick();
        ComponentName game = new ComponentName("com.example.game7", "com.example.game7.MainActivity");
        // A click on the open label from the manager starts the game's launcher activity.
        assertEquals(game, shadowOf(manager).getNextStartedActivity().getComponent());
        HomeTest.gameRows(list).get(6).findViewById(R.id.game_download).performClick();
        assertEquals(game, shadowOf(main).getNextStartedActivity().getComponent());

        // The package disappears with no broadcast, so the task still records it as installed.
        shadowOf(main.getPackageManager()).removePackage("com.example.game7");
        // removed unheard of, its launcher gone with it: "open" finds no app to launch, and nothing happens
        shadowOf(main.getPackageManager()).clearIntentFilterForActivity(game);
        // A fresh detail screen for the same game still reads open, because nothing has told the
        // task otherwise.
        Activity other = HomeTest.appDetail("107");
        AppHarness.waitFor(() -> text(other, R.id.game_detial_button).equals("打开"));
        // Drops earlier starts, so the null check below sees only this click.
        shadowOf(other).clearNextStartedActivities();
        other.findViewById(R.id.game_detial_button).performClick();
        assertNull(shadowOf(other).getNextStartedActivity());
        // Only the removal broadcast turns the task back to the install label everywhere.
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game7")));
        AppHarness.waitFor(() -> text(row(tasks, 0), R.id.game_download_status).equals("安装"));
        assertEquals("安装", text(HomeTest.gameRows(list).get(6), R.id.game_download));
        assertEquals("安装", button.getText().toString());
        // the list that the system's news reloaded is the one a delete works on
        deleteByLongPress(manager, tasks, 0);
        assertEquals(0, tasks.getAdapter().getCount());
    }

    /** The first-run prompt's "open" sends the user to the accessibility settings; the APK installs on return. */
    @Test
    public void autoInstallPromptOpensAccessibilityThenInstallsOnReturn() throws Exception {
        // isFirstRun stays true from freshProcess, so the auto-install prompt appears after the
        // download.
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        HomeTest.gameRows(list).get(7).findViewById(R.id.game_download).performClick();
        watch(() -> text(HomeTest.gameRows(list).get(7), R.id.game_download), "安装");
        // Confirming the prompt sends the user to the accessibility settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        // No installer intent is queued yet: the APK waits for the user's return.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
        // back in the app: the next screen to show installs the APK
        main.findViewById(R.id.home_right_linear).performClick();
        AppHarness.follow(main);
        assertInstalling(apk("game8.apk"));
    }

    /** A newer version on the server offers the update, downloads the APK with its progress and installs it. */
    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // an older build is installed, and storage was granted before
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "0.9.0";
        // Granted up front, so the update starts without a permission request.
        shadowOf(app).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The same preference home() sets; with it the launch goes past the guide.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        // Other dialogs can show first. Only the one holding dialog_down is the update offer.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本(1.0.0)请下载", text(offer, R.id.dialog_title));
        offer.findViewById(R.id.dialog_down).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // The wait ends at "100%", when the transfer is complete.
        AppHarness.waitFor(() -> text(download, R.id.file_progress).equals("100%"));
        assertEquals("正在下载更新", text(download, R.id.dialog_title));
        // The progress bar counts bytes: 30720 is 30 × 1024, the file's full size.
        assertEquals(30720, ((ProgressBar) download.findViewById(R.id.download_progressbar)).getProgress());
        // The update is saved under a fixed name in the app's external downloads directory, not at
        // FileDownloader's default path.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "maingame.apk");
        assertEquals(30720, apk.length());
        assertInstalling(apk);
        // The download dialog closes only after the installer has started.
        AppHarness.waitFor(() -> !download.isShowing());
    }

    /** Versions compare part by part, as numbers: an installed 0.10.0 is older than the server's 1.0.0. */
    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Compared part by part as numbers, the installed version is older: 0 < 1 in the first
        // part.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.10.0";
        // Same preference home() sets, so the launch goes past the guide.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        AppHarness.follow(AppHarness.launch());
        // This wait is the whole check: the test passes only if the offer dialog with dialog_down
        // appears.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down) != null);
    }

    // ---- helpers

    /** A row of a ListView, laid out. */
    private static View row(ListView list, int position) {
        // Robolectric does not lay the list out by itself. A forced 1080 × 1920 pass makes the
        // adapter create the rows as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // getChildAt indexes visible children only, so the adapter position is shifted by the
        // first visible one. A row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses the row, which selects its task for deleting; the delete button asks, then deletes the selection. */
    private static void deleteByLongPress(Activity manager, ListView tasks, int position) {
        // Calls the listener directly with id 0, which is what a long press on that row delivers.
        tasks.getOnItemLongClickListener().onItemLongClick(tasks, row(tasks, position), position, 0);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.actionLayout).getVisibility());
        assertTrue(((CheckBox) row(tasks, position).findViewById(R.id.itemCheckBox)).isChecked());
        manager.findViewById(R.id.deleteButton).performClick();
        // The delete confirmation is a framework AlertDialog, unlike the app's own dialogs found
        // through ShadowDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs posted main-thread work, so the action bar has hidden before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, manager.findViewById(R.id.actionLayout).getVisibility());
    }

    /** The system now has the package, with a launcher activity. */
    private static void install(String pkg) throws Exception {
        // Changes the application's package manager, which the app queries through any context.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        // Launcher named pkg + ".MainActivity", the component the install test expects to be
        // started.
        ComponentName launcher = new ComponentName(pkg, pkg + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With MAIN and LAUNCHER registered, a launch-intent lookup for the package finds this
        // activity.
        pm.addIntentFilterForActivity(launcher, filter);
    }

    /**
     * Sends the system's package broadcast to the receivers the manifest declares for its action. Robolectric registers
     * a manifest receiver with its actions only, not its data scheme, so the broadcast (which names the package as
     * data) matches none of them on its own.
     */
    private static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Walks every registered receiver, manifest and runtime alike.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(intent.getAction())) {
                // onReceive runs synchronously on the test thread, once per receiver whose filter
                // lists the action.
                wrapper.getBroadcastReceiver().onReceive(app, intent);
            }
        }
    }

    /**
     * Makes the active network the given ConnectivityManager type (TYPE_WIFI or TYPE_MOBILE),
     * connected and available, with subtype 0.
     */
    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app past the guide on its home tab, once the first page of games is in. */
    private static Activity home() throws Exception {
        // Marks the guide as seen, so the launch lands on the home tab.
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        // Rows exist only once the stub's first page has arrived.
        AppHarness.waitFor(() -> HomeTest.gameRows(list).size() > 0);
        return main;
    }

    /** Waits until the text reads last, and returns each text it showed on the way. */
    private static List<String> watch(Supplier<String> text, String last) throws InterruptedException {
        // Records a text only when it differs from the last one seen. For example, polls reading
        // "下载", "连接中", "连接中", "安装" leave [下载, 连接中, 安装]. A state that comes and goes between two
        // polls is missed.
        List<String> seen = new ArrayList<>();
        AppHarness.waitFor(() -> {
            String now = text.get();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) {
                seen.add(now);
            }
            return now.equals(last);
        });
        return seen;
    }

    /** Where FileDownloader saves a game's APK. */
    private static File apk(String name) {
        // Uses FileDownloader's default save path for the URL, the same path the app's downloads
        // use.
        return new File(FileDownloadUtils.getDefaultSaveFilePath(FILES + name));
    }

    /** The installer was asked to install the file. */
    private static void assertInstalling(File apk) throws InterruptedException {
        // Waits for any started activity on the application. The next line consumes it, so the
        // next assertInstalling needs a new one.
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        // The installer intent must carry both the file's URI and the APK MIME type.
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    /** How many download stats the stub has received for the game. */
    private static int stats(String gid) {
        // Counts every stat in the stub's downloads area whose gid matches; games are told apart
        // only by gid.
        int count = 0;
        for (JsonElement e : StubServer.area("downloads").getAsJsonArray("stats")) {
            if (e.getAsJsonObject().get("gid").getAsString().equals(gid)) {
                count++;
            }
        }
        return count;
    }

    /** The newest download stat the stub has received for the game. */
    private static JsonObject lastStat(String gid) {
        // Returns the last match in array order, or null when none exists. That is why callers
        // check stats() first.
        JsonObject last = null;
        for (JsonElement e : StubServer.area("downloads").getAsJsonArray("stats")) {
            if (e.getAsJsonObject().get("gid").getAsString().equals(gid)) {
                last = e.getAsJsonObject();
            }
        }
        return last;
    }
}
