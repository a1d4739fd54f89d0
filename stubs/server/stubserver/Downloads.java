/*
 * Part of the stand-in server (see StubServer): downloads: the APK files and the download stat.
 * A game's APK (/files/<name>.apk, named by its download link) is served with StubServer's bytes, after
 * "answerDelayMs" as a download server takes a moment to answer. State in data.json "downloads": "app" (the app's own
 * APK that the newest version's download link names: "path", "size") and "stats" (each download stat received: type,
 * id = user id, gid, cp, source).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;

final class Downloads {

    private Downloads() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        final JsonObject area = store.area("downloads");
        // The app's own APK, for the version update: its listed size in bytes, made from its name.
        final JsonObject app = area.getAsJsonObject("app");
        server.route(app.get("path").getAsString(), r -> {
            String path = app.get("path").getAsString();
            byte[] bytes = new byte[app.get("size").getAsInt()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) (path.charAt(i % path.length()) + i);
            }
            r.replyBody = bytes;
            r.replyType = "application/vnd.android.package-archive";
            return new JsonObject();
        });
        // Each game's APK, as StubServer serves it, but only after the wait a download server takes to answer.
        final long delay = area.get("answerDelayMs").getAsLong();
        for (JsonElement game : store.list("games")) {
            for (JsonElement link : JsonParser.parseString(
                    game.getAsJsonObject().get("downloadlink").getAsString()).getAsJsonArray()) {
                String file = URI.create(link.getAsJsonObject().get("filepath").getAsString()).getPath();
                server.route(file, r -> {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    r.replyBody = store.fileBytes(file);
                    r.replyType = "application/vnd.android.package-archive";
                    return new JsonObject();
                });
            }
        }
        // A finished download: kept with the game's count of stats so far (onlystat=1: counted only, no file sent).
        server.route("/fapp/dlstat", r -> {
            JsonObject stat = new JsonObject();
            for (String key : new String[]{"type", "id", "gid", "cp", "source"}) {
                stat.addProperty(key, r.get(key, ""));
            }
            JsonArray stats = area.getAsJsonArray("stats");
            int count = 0;
            synchronized (store) {
                stats.add(stat);
                for (JsonElement e : stats) {
                    if (e.getAsJsonObject().get("gid").getAsString().equals(stat.get("gid").getAsString())) {
                        count++;
                    }
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("gid", stat.get("gid").getAsString());
            result.addProperty("count", count);
            return StubServer.portal(1, "", result);
        });
    }
}
