/* Part of the stand-in server (see StubServer): the main screen's paths (unread count, heartbeat). */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class MainScreen {

    private MainScreen() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // Unread counts of the session user, from the messages area's tidings ("readby" marks): system messages, and news
        // of the games the user subscribed to ("gameids").
        server.route("/api/app/unreadtidings", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            int system = 0;
            int subscribed = 0;
            synchronized (store) {
                JsonArray gameIds = Account.array(user, "gameids");
                for (JsonElement e : store.area("messages").getAsJsonArray("tidings")) {
                    JsonObject t = e.getAsJsonObject();
                    if (t.getAsJsonArray("readby").contains(user.get("id"))) {
                        continue;
                    }
                    if ("system".equals(t.get("type").getAsString())) {
                        system++;
                    } else if (gameIds.contains(t.get("relaid"))) {
                        subscribed++;
                    }
                }
            }
            JsonArray result = new JsonArray();
            result.add(total("subscribte", subscribed));
            result.add(total("system", system));
            return StubServer.portal(1, "", result);
        });
        // Heartbeat of a logged-in client: counts the user's beats and keeps the last time and platform code.
        server.route("/sdk/heartbeat.php", request -> {
            JsonObject user = request.user(store);
            JsonObject reply = new JsonObject();
            if (user == null) {
                reply.addProperty("code", -240);
                reply.addProperty("msg", "登录已过期，请重新登录");
                return reply;
            }
            JsonObject beats = store.area("main").getAsJsonObject("heartbeats");
            synchronized (store) {
                String id = user.get("id").getAsString();
                JsonObject beat = beats.has(id) ? beats.getAsJsonObject(id) : new JsonObject();
                beat.addProperty("count", beat.has("count") ? beat.get("count").getAsInt() + 1 : 1);
                beat.addProperty("last", System.currentTimeMillis() / 1000);
                beat.addProperty("a", request.get("a", ""));
                beats.add(id, beat);
                reply.addProperty("code", 1);
                reply.addProperty("msg", "");
                reply.add("data", beat.deepCopy());
            }
            return reply;
        });
    }

    private static JsonObject total(String type, int total) {
        JsonObject t = new JsonObject();
        t.addProperty("type", type);
        t.addProperty("total", total);
        return t;
    }
}
