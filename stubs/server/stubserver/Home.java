/* Part of the stand-in server (see StubServer): the home page and game detail paths. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Home {

    private Home() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // Game rankings: type 5 is the recommended list, in the order the data gives; other types rank by downloads.
        server.route("/api/app/ranking", request -> {
            List<JsonElement> games = new ArrayList<>();
            store.list("games").forEach(games::add);
            if (!"5".equals(request.get("type", "5"))) {
                games.sort(Comparator.comparingLong((JsonElement g) ->
                        g.getAsJsonObject().get("downloadnum").getAsLong()).reversed());
            }
            JsonArray all = new JsonArray();
            games.forEach(all::add);
            return StubServer.portal(1, "", Store.page(all, request));
        });
    }
}
