/* Part of the stand-in server (see StubServer): categories, new games, rankings, search, news and topics. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Browse {

    private Browse() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        JsonObject browse = store.area("browse");
        // Catalogs under a parent alias (the ranking charts).
        server.route("/api/contentcore/catalog_list", request -> {
            JsonArray found = new JsonArray();
            for (JsonElement c : browse.getAsJsonArray("catalogs")) {
                if (c.getAsJsonObject().get("parent").getAsString().equals(request.get("alias", ""))) {
                    found.add(c);
                }
            }
            return StubServer.portal(1, "", Store.page(found, request));
        });
        // One ranking chart by its catalog alias: the games ordered by the field the catalog names. Requests
        // without an alias (the home page's) go on to the route registered before this one.
        StubServer.Route recommended = server.route("/api/app/ranking");
        server.route("/api/app/ranking", request -> {
            if (request.get("alias", "").isEmpty()) {
                return recommended.answer(request);
            }
            for (JsonElement c : browse.getAsJsonArray("catalogs")) {
                if (c.getAsJsonObject().get("alias").getAsString().equals(request.get("alias", ""))) {
                    return StubServer.portal(1, "", Store.page(
                            sorted(store.list("games"), c.getAsJsonObject().get("orderby").getAsString()), request));
                }
            }
            return StubServer.portal(0, "没有该排行榜", new JsonArray());
        });
        // Tag groups under a parent id, each tag with its group id and how many games carry it.
        server.route("/api/tags/data", request -> {
            JsonArray groups = new JsonArray();
            for (JsonElement g : browse.getAsJsonArray("taggroups")) {
                JsonObject group = g.getAsJsonObject();
                if (!group.get("parentid").getAsString().equals(request.get("parentid", ""))) {
                    continue;
                }
                JsonArray tags = new JsonArray();
                for (JsonElement t : group.getAsJsonArray("tags")) {
                    JsonObject tag = t.getAsJsonObject().deepCopy();
                    int count = 0;
                    for (JsonElement game : store.list("games")) {
                        count += tagsOf(game).contains(tag.get("id").getAsString()) ? 1 : 0;
                    }
                    tag.addProperty("catagoryid", group.get("id").getAsString());
                    tag.addProperty("relanum", String.valueOf(count));
                    tags.add(tag);
                }
                JsonObject copy = new JsonObject();
                copy.addProperty("id", group.get("id").getAsString());
                copy.addProperty("name", group.get("name").getAsString());
                copy.add("tags", tags);
                groups.add(copy);
            }
            return StubServer.portal(1, "", groups);
        });
        // Game search: every non-zero id in "tags" must be among the game's tags, "query" must be in its name or
        // category; ordertype 1 is newest first, 2 most downloaded first. A query counts toward the hot words.
        server.route("/api/app/searchdata", request -> {
            Set<String> wanted = new HashSet<>(Arrays.asList(request.get("tags", "").split(",")));
            wanted.remove("0");
            wanted.remove("");
            String query = request.get("query", "");
            JsonArray found = new JsonArray();
            for (JsonElement game : store.list("games")) {
                JsonObject g = game.getAsJsonObject();
                if (tagsOf(game).containsAll(wanted) && (g.get("name").getAsString().contains(query)
                        || g.get("categoryidname").getAsString().contains(query))) {
                    found.add(game);
                }
            }
            if (!query.isEmpty()) {
                countSearch(browse, query);
            }
            String order = request.get("ordertype", "");
            if (order.equals("1") || order.equals("2")) {
                found = sorted(found, order.equals("1") ? "publishdate" : "downloadnum");
            }
            return StubServer.portal(1, "", Store.page(found, request));
        });
        // Hot search words, most searched first.
        server.route("/api/app/searchword", request -> {
            List<JsonObject> words = new ArrayList<>();
            synchronized (browse) {
                browse.getAsJsonArray("searchwords").forEach(w -> words.add(w.getAsJsonObject()));
            }
            words.sort(Comparator.comparingInt((JsonObject w) -> w.get("count").getAsInt()).reversed());
            JsonArray result = new JsonArray();
            for (JsonObject w : words) {
                JsonObject word = new JsonObject();
                word.addProperty("word", w.get("word").getAsString());
                result.add(word);
            }
            return StubServer.portal(1, "", result);
        });
        // News: by catalog alias, by game (appid), by words in the title or summary; newest first.
        server.route("/api/app/contentdata", request -> {
            String alias = request.get("catalogalias", "");
            String appid = request.get("appid", "");
            String query = request.get("query", "");
            JsonArray found = new JsonArray();
            for (JsonElement n : browse.getAsJsonArray("news")) {
                JsonObject item = n.getAsJsonObject();
                if ((alias.isEmpty() || item.get("catalogalias").getAsString().equals(alias))
                        && (appid.isEmpty() || item.get("appid").getAsString().equals(appid))
                        && (item.get("title").getAsString().contains(query)
                        || item.get("summary").getAsString().contains(query))) {
                    found.add(item);
                }
            }
            return StubServer.portal(1, "", Store.page(sorted(found, "publishdate"), request));
        });
        // Topics (game features) and photo sets.
        server.route("/api/app/topic_game", request ->
                StubServer.portal(1, "", Store.page(browse.getAsJsonArray("topics"), request)));
        server.route("/api/media/imagegroup_data", request ->
                StubServer.portal(1, "", Store.page(browse.getAsJsonArray("imagegroups"), request)));
    }

    /** The ids in a game's "tags" field. */
    private static Set<String> tagsOf(JsonElement game) {
        JsonElement tags = game.getAsJsonObject().get("tags");
        return new HashSet<>(Arrays.asList(tags == null ? new String[0] : tags.getAsString().split(",")));
    }

    /** The items ordered by a numeric field, largest first (ties keep their order). */
    private static JsonArray sorted(JsonArray items, String field) {
        List<JsonElement> list = new ArrayList<>();
        items.forEach(list::add);
        list.sort(Comparator.comparingDouble((JsonElement e) ->
                e.getAsJsonObject().get(field).getAsDouble()).reversed());
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        return result;
    }

    /** One more search for the word: counted on its hot-word entry, which is added when new. */
    private static void countSearch(JsonObject browse, String query) {
        synchronized (browse) {
            for (JsonElement w : browse.getAsJsonArray("searchwords")) {
                JsonObject word = w.getAsJsonObject();
                if (word.get("word").getAsString().equals(query)) {
                    word.addProperty("count", word.get("count").getAsInt() + 1);
                    return;
                }
            }
            JsonObject word = new JsonObject();
            word.addProperty("word", query);
            word.addProperty("count", 1);
            browse.getAsJsonArray("searchwords").add(word);
        }
    }
}
