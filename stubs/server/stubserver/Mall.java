/* Part of the stand-in server (see StubServer): the mall: coupons and gifts for points, the lucky draw. */
package stubserver;

final class Mall {

    private Mall() {
    }

    static void register(StubServer server) {
    }
}
