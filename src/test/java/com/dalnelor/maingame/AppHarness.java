/*
 * Drives the app under Robolectric the way a device would, by polling with waitFor, which idles
 * the main looper, hosts any started services and sleeps until a condition holds or 15 seconds
 * pass. launch and follow turn recorded activity intents into built and set-up activities, and
 * open combines a click with follow. login chains the SDK calls and waits for the saved user bean.
 * settle waits until every thread pool the app uses has finished its tasks and the looper is idle,
 * then nulls the static event buses. The pools, buses and MainApplication flags are static and
 * outlive one test's app, so tests start the server first and settle after each test.
 */
package com.dalnelor.maingame;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalnelor.maingame.download.EventBusInstance;
import com.dalnelor.maingame.download.EventBusProvider;
import com.dalnelor.maingame.util.ApiClient;
import com.dalnelor.maingame.util.CookieApiClient;
import com.dalnelor.maingame.utilnet.SdkApi;
import com.loopj.android.http.AsyncHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the tests: starts the app the way the launcher does. */
public final class AppHarness {

    private AppHarness() {
    }

    /** Starts the stand-in server (once per test JVM). */
    public static void startServer() throws IOException {
        StubServer.start();
    }

    /** Runs the main looper until the condition holds, while the app's requests go out on their own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is measured in wall-clock time and checked only after the condition fails,
        // so a condition that already holds returns without idling the looper at all.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs the main-thread work posted so far, such as response callbacks handed
            // over from the HTTP client's threads. Services are hosted on each pass because such a
            // callback may start one.
            shadowOf(Looper.getMainLooper()).idle();
            hostStartedServices();
            // The pause gives background request threads time to post their results before the
            // next check.
            Thread.sleep(20);
        }
    }

    /** Creates and starts each service the app asked for (FileDownloader's), which Robolectric only records. */
    public static void hostStartedServices() throws InterruptedException {
        Intent intent;
        // Each getNextStartedService call removes the intent it returns, so every recorded start
        // is hosted exactly once and the loop ends when the queue is empty.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                // Every intent gets a freshly built service, so repeated starts each run onCreate
                // and then onStartCommand with flags 0 and start id 1.
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                // A service class that cannot be loaded fails the test rather than being skipped
                // silently.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the requests that the test's app still has out come back and be handled, as they would while the app runs
     * on, and then takes its screens off the static event buses; run after each test, so that nothing of this app
     * lands in the next test's app.
     */
    public static void settle() throws Exception {
        // Every executor here is cast to ThreadPoolExecutor below, so each must be one. The two
        // HTTP clients are read from their private static fields.
        Executor[] pools = {client(ApiClient.class).getThreadPool(), client(CookieApiClient.class).getThreadPool(),
                MainApplication.executor, MainApplication.threadPool, AsyncTask.THREAD_POOL_EXECUTOR};
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            for (Executor pool : pools) {
                ThreadPoolExecutor threads = (ThreadPoolExecutor) pool;
                // A pool counts as finished only when its completed count equals its scheduled
                // count, meaning nothing is queued or running.
                if (threads.getCompletedTaskCount() != threads.getTaskCount()) {
                    return false;
                }
            }
            // This is checked after the pools because a task that just finished may have posted to
            // the main thread. A false result makes the outer waitFor idle again on its next pass.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
        // The buses are cleared only after the wait, so late callbacks could still reach the
        // subscribers this test's screens registered.
        clear(EventBusInstance.class, "bus");
        clear(EventBusProvider.class, "bus");
        clear(EventBus.class, "defaultInstance");
    }

    /**
     * Reads the static field named client. A class without one throws, which fails settle.
     */
    private static AsyncHttpClient client(Class<?> owner) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField("client");
        field.setAccessible(true);
        return (AsyncHttpClient) field.get(null);
    }

    /** Sets a static field to null. */
    static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at fields the class itself declares, not inherited ones.
        // Setting a static final field throws even after setAccessible.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The text of a TextView on a screen. */
    static String text(Activity activity, int id) {
        // Throws ClassCastException if the view with this id is not a TextView, and
        // NullPointerException if there is no such view.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in a dialog. */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The text of a TextView in a view, such as a list row. */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Logs in the seeded user player1/pass123 the way LoginActivity does (SDK init if not yet done, SDK login, portal
     * session, user info) and waits until the user bean is saved.
     */
    public static void login(Context context) throws InterruptedException {
        // The flag is static, so it stays set across tests run in the same JVM.
        if (MainApplication.isSdkInitialized) {
            // Set by an earlier test's app: this app's own start (MainApplication.onCreate) inits the SDK; its saved
            // reply is what the login adds the token to.
            waitFor(() -> context.getSharedPreferences("usersdkbean", Context.MODE_PRIVATE).contains("usersdkbean"));
            // Only the SDK login is needed here, because init has already been done.
            SdkApi.loginSdk("player1", "pass123", context);
        } else {
            // initSdk is given the credentials too, because login is expected to follow from the
            // init itself in this branch.
            SdkApi.initSdk(context, "player1", "pass123");
        }
        // Both branches end only when the userBean preference exists, and waitFor drives the
        // replies that lead to it.
        waitFor(() -> context.getSharedPreferences("userBean", Context.MODE_PRIVATE).contains("userBean"));
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does, and returns it. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent resolves to the manifest's MAIN/LAUNCHER activity. setup() then runs
        // it through create, start, resume and visible.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system does. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent it returns. If nothing was started it returns
        // null and the next line throws, so calling follow twice for one start fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> next =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** Clicks the view and starts the activity the click asked for (at once or after a reply). */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        // Peeking does not remove the intent, so follow can still take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }
}
