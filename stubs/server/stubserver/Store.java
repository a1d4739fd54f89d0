/* Part of the stand-in server (see StubServer): the state it keeps in memory, seeded from stubs/data.json. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Store {

    final JsonObject data;
    /** Session token (the HUOSHUID cookie) to its user. */
    final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();

    private Store(JsonObject data) {
        this.data = data;
    }

    static Store load() throws IOException {
        String file = System.getProperty("stub.data", "stubs/data.json");
        return new Store(JsonParser.parseString(
                new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** A shared list (games, users). */
    JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** One area's data (main, home, browse, gifts, mall, account, points, messages, downloads). */
    JsonObject area(String name) {
        return data.getAsJsonObject(name);
    }

    /** The page that pageindex (0-based) and pagesize ask for. */
    static JsonArray page(JsonArray all, Request request) {
        int size = request.getInt("pagesize", 10);
        int from = request.getInt("pageindex", 0) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** Size of the APK that a game's download link names (/files/...), or -1 when no game names it. */
    long fileSize(String path) {
        for (JsonElement game : list("games")) {
            for (JsonElement link : JsonParser.parseString(
                    game.getAsJsonObject().get("downloadlink").getAsString()).getAsJsonArray()) {
                JsonObject file = link.getAsJsonObject();
                if (file.get("filepath").getAsString().endsWith(path)) {
                    return file.get("filesize").getAsLong();
                }
            }
        }
        return -1;
    }

    /** The APK's bytes: as many as its listed size, made from its name so that each file differs. */
    byte[] fileBytes(String path) {
        byte[] bytes = new byte[(int) fileSize(path)];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (path.charAt(i % path.length()) + i);
        }
        return bytes;
    }
}
