/*
 * Stand-in for the fir.im update SDK (im.fir.sdk), used because that SDK isn't served by any
 * registry.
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
