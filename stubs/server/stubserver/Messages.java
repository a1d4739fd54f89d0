/* Part of the stand-in server (see StubServer): messages, subscriptions, my games, feedback, settings. */
package stubserver;

final class Messages {

    private Messages() {
    }

    static void register(StubServer server) {
    }
}
