package com.dalnelor.maingame;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalnelor.maingame.utilnet.SdkApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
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
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            hostStartedServices();
            Thread.sleep(20);
        }
    }

    /** Creates and starts each service the app asked for (FileDownloader's), which Robolectric only records. */
    public static void hostStartedServices() throws InterruptedException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> service =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in the seeded user player1/pass123 the way LoginActivity does (SDK init if not yet done, SDK login, portal
     * session, user info) and waits until the user bean is saved.
     */
    public static void login(Context context) throws InterruptedException {
        if (MainApplication.isUpdateChecked) {
            // Set by an earlier test's app: this app's own start (MainApplication.onCreate) inits the SDK; its saved
            // reply is what the login adds the token to.
            waitFor(() -> context.getSharedPreferences("usersdkbean", Context.MODE_PRIVATE).contains("usersdkbean"));
            SdkApi.loginSdk("player1", "pass123", context);
        } else {
            SdkApi.initSdk(context, "player1", "pass123");
        }
        waitFor(() -> context.getSharedPreferences("userBean", Context.MODE_PRIVATE).contains("userBean"));
    }

    /** Starts the manifest's launcher activity, as tapping the app's icon does, and returns it. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Starts the activity that the given one asked for last, as the system does. */
    public static Activity follow(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> next =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(next, intent).setup().get();
    }
}
