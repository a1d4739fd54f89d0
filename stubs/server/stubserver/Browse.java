/* Part of the stand-in server (see StubServer): categories, new games, rankings, search, news and topics. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

final class Browse {

    private Browse() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // Catalogs under a parent alias (the ranking charts).
        server.route("/api/contentcore/catalog_list", request -> {
            JsonArray found = new JsonArray();
            for (JsonElement c : store.area("browse").getAsJsonArray("catalogs")) {
                if (c.getAsJsonObject().get("parent").getAsString().equals(request.get("alias", ""))) {
                    found.add(c);
                }
            }
            return StubServer.portal(1, "", Store.page(found, request));
        });
    }
}
