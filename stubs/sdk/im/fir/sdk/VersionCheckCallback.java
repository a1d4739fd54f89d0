/*
 * Stand-in for the fir.im update SDK (im.fir.sdk), used because that SDK isn't served by any
 * registry. The app's first commit called it under obfuscated names (c.a.a.a_2 = FIR, c.a.a.b_2 =
 * VersionCheckCallback).
 */
package im.fir.sdk;

public abstract class VersionCheckCallback {
    public void onSuccess(String versionJson) {
    }

    public void onFail(Exception exception) {
    }

    public void onStart() {
    }

    public void onFinish() {
    }
}
