package com.dalnelor.maingame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnelor.maingame.download.DownloadTask;
import com.dalnelor.maingame.download.TaskDao;
import com.dalnelor.maingame.toolviews.swiperecyclerview.SwipeRecyclerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private static final String FILES = "http://test.gameportal.example/files/";

    /** As a new process starts: no download DB open yet, no download service bound, the first run's prompt ahead. */
    @Before
    public void freshProcess() throws Exception {
        Field dao = TaskDao.class.getDeclaredField("instance");
        dao.setAccessible(true);
        dao.set(null, null);
        FileDownloader.getImpl().unBindService();
        // Robolectric's clock stands still while the harness waits: hand each callback over at once instead of
        // batching them for 10 ms.
        FileDownloader.disableAvoidDropFrame();
        MainApplication.isFirstRun = true;
    }

    /** J45: a home list row downloads its game from the stub, shows the state live, asks once about auto install, installs. */
    @Test
    public void listRowDownloadsShowsStateLiveAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        int statsBefore = stats("101");
        rows(list).get(0).findViewById(R.id.game_download).performClick();
        assertEquals("1", ((TextView) main.findViewById(R.id.down_num)).getText().toString());
        List<String> seen = watch(() -> { StringBuilder b = new StringBuilder(); for (View r : rows(list)) b.append(text(r, R.id.game_download)).append(','); for (DownloadTask t : TaskDao.getInstance(main).getAllTasks()) b.append(" task=" + t.getGameId() + ":" + t.getStatus() + ":" + FileDownloader.getImpl().getStatusIgnoreCompleted(t.getId())); System.err.println("ROWS " + b + " first=" + ((android.support.v7.widget.LinearLayoutManager) list.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition() + " children=" + list.getRecyclerView().getChildCount()); return text(rows(list).get(0), R.id.game_download);}, "安装");
        System.err.println("SEEN list " + seen);
        assertTrue(seen.toString(), seen.contains("连接中"));
        File apk = apk("game1.apk");
        assertEquals(41984, apk.length());
        AppHarness.waitFor(() -> stats("101") == statsBefore + 1);
        JsonObject stat = lastStat();
        assertEquals("apk", stat.get("type").getAsString());
        assertEquals("cp1", stat.get("cp").getAsString());
        assertEquals("a_index_p", stat.get("source").getAsString());
        // the first download of this run asks about auto install; "cancel" installs now
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("您是否打开119游自动安装功能？", ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());
        prompt.findViewById(R.id.cacel).performClick();
        assertInstalling(apk);
        rows(list).get(0).findViewById(R.id.game_download).performClick();
        assertInstalling(apk);
    }

    /** J45: the same row pauses a waiting download, then resumes it to the end. */
    @Test
    public void listRowPausesAndResumes() throws Exception {
        MainApplication.isFirstRun = false;
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        rows(list).get(1).findViewById(R.id.game_download).performClick();
        // the server takes a moment to answer: the row waits for it
        List<String> seen = watch(() -> text(rows(list).get(1), R.id.game_download), "连接中");
        System.err.println("SEEN pause " + seen);
        rows(list).get(1).findViewById(R.id.game_download).performClick();
        AppHarness.waitFor(() -> text(rows(list).get(1), R.id.game_download).equals("继续"));
        DownloadTask task = TaskDao.getInstance(main).getAllTasks().get(0);
        assertEquals(-2, task.getStatus());
        assertFalse(apk("game2.apk").exists());
        rows(list).get(1).findViewById(R.id.game_download).performClick();
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("正在重新下载", ShadowToast.getTextOfLatestToast());
        watch(() -> text(rows(list).get(1), R.id.game_download), "安装");
        assertEquals(43008, apk("game2.apk").length());
        assertInstalling(apk("game2.apk"));
    }

    /** J45: the detail's button downloads the game with its progress, then installs it. */
    @Test
    public void detailButtonDownloadsAndInstalls() throws Exception {
        MainApplication.isFirstRun = false;
        network(ConnectivityManager.TYPE_WIFI);
        Activity main = home();
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        rows(list).get(2).findViewById(R.id.game_item).performClick();
        Activity detail = AppHarness.follow(main);
        TextView button = detail.findViewById(R.id.game_detial_button);
        AppHarness.waitFor(() -> button.getText().toString().equals("下载(44032)"));
        button.performClick();
        List<String> seen = watch(() -> button.getText().toString(), "安装");
        System.err.println("SEEN detail " + seen);
        assertTrue(seen.toString(), seen.contains("连接中"));
        assertInstalling(apk("game3.apk"));
        assertEquals("1", ((TextView) detail.findViewById(R.id.down_num)).getText().toString());
    }

    /** J48: a newer version on the server offers the update, downloads the APK with its progress and installs it. */
    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        AppHarness.startServer();
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "0.9.0";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_down) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("检测到新版本(1.0.0)请下载", ((TextView) offer.findViewById(R.id.dialog_title)).getText().toString());
        offer.findViewById(R.id.dialog_down).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        TextView percent = download.findViewById(R.id.file_progress);
        AppHarness.waitFor(() -> percent.getText().toString().equals("100%"));
        assertEquals(30720, ((ProgressBar) download.findViewById(R.id.download_progressbar)).getMax());
        File apk = new File(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), "maingame.apk");
        assertEquals(30720, apk.length());
        assertInstalling(apk);
    }

    // ---- helpers

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The app past the guide on its home tab, once the first page of games is in. */
    private static Activity home() throws Exception {
        AppHarness.startServer();
        MainApplication.preferenceHelper.setStringValueAndCommit("isfirst", "true");
        Activity main = AppHarness.follow(AppHarness.launch());
        SwipeRecyclerView list = (SwipeRecyclerView) main.findViewById(R.id.swipeRecyclerView);
        AppHarness.waitFor(() -> rows(list).size() > 0);
        return main;
    }

    /** The game rows the list shows. */
    private static List<View> rows(SwipeRecyclerView list) {
        RecyclerView recycler = list.getRecyclerView();
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (recycler.getChildAt(i).findViewById(R.id.game_item) != null) {
                rows.add(recycler.getChildAt(i));
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits until the text reads last, and returns each text it showed on the way. */
    private static List<String> watch(Supplier<String> text, String last) throws InterruptedException {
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
        return new File(FileDownloadUtils.getDefaultSaveFilePath(FILES + name));
    }

    /** The installer was asked to install the file. */
    private static void assertInstalling(File apk) throws InterruptedException {
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(apk), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    /** How many download stats the stub has received for the game. */
    private static int stats(String gid) {
        int count = 0;
        for (JsonElement e : StubServer.area("downloads").getAsJsonArray("stats")) {
            if (e.getAsJsonObject().get("gid").getAsString().equals(gid)) {
                count++;
            }
        }
        return count;
    }

    private static JsonObject lastStat() {
        com.google.gson.JsonArray stats = StubServer.area("downloads").getAsJsonArray("stats");
        return stats.get(stats.size() - 1).getAsJsonObject();
    }
}
