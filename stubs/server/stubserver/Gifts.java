/* Part of the stand-in server (see StubServer): gift lists, search, receiving and my gifts. */
package stubserver;

final class Gifts {

    private Gifts() {
    }

    static void register(StubServer server) {
    }
}
