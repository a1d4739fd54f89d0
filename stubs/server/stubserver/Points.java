/* Part of the stand-in server (see StubServer): points and coins: log, tasks, sign-in, invite, balance, records, recharge. */
package stubserver;

final class Points {

    private Points() {
    }

    static void register(StubServer server) {
    }
}
