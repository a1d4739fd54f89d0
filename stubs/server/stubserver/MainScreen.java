/* Part of the stand-in server (see StubServer): the main screen's paths (unread count, heartbeat). */
package stubserver;

final class MainScreen {

    private MainScreen() {
    }

    static void register(StubServer server) {
    }
}
