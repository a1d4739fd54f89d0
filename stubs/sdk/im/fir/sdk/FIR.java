/*
 * Stand-in for the fir.im update SDK (im.fir.sdk), used because that SDK isn't served by any
 * registry. No fir.im server is reachable from this build, so a check answers as fir.im does for
 * a token it does not know: onStart, onFail, onFinish, on the main thread.
 */
package im.fir.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class FIR {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void checkForUpdateInFIR(final String apiToken, final VersionCheckCallback callback) {
        callback.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(new IOException("fir.im: unknown api_token \"" + apiToken + "\""));
                callback.onFinish();
            }
        });
    }
}
