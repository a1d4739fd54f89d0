/* Part of the stand-in server (see StubServer): accounts and sessions: SDK init, log in, register, passwords, phone, profile. */
package stubserver;

final class Account {

    private Account() {
    }

    static void register(StubServer server) {
    }
}
