/* Part of the stand-in server (see StubServer): downloads: the APK files and the download stat. */
package stubserver;

final class Downloads {

    private Downloads() {
    }

    static void register(StubServer server) {
    }
}
