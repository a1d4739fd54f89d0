/*
 * Part of the stand-in server (see StubServer): messages, subscriptions, my games, feedback, settings.
 * State in data.json "messages": "tidings" (type "system" = system messages for every user; other types = news of the
 * game "relaid"; each with "readby", the ids of the users who have read it), "played" (per user: app_id, hours,
 * is_exchanged), "pointsPerHour", "feedback" (per user), "version" (the newest app version). A user's subscriptions are
 * the ids in the user's "gameids" (shared with subscribe/unsubscribe). Unread for a user = not in "readby": system
 * tidings, and news of the games in the user's "gameids".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class Messages {

    private Messages() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        final JsonObject area = store.area("messages");
        // System messages of the session user, newest first, paged; readed Y/N for this user.
        server.route("/api/member/tidings_data", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonArray all = new JsonArray();
                for (JsonObject t : tidings(area, null, r.get("type", "system"))) {
                    all.add(reply(store, t, user));
                }
                return StubServer.portal(1, "", Store.page(all, r));
            }
        });
        // Read mark of system messages: ids (comma separated).
        server.route("/api/member/readtidings", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            List<String> ids = Arrays.asList(r.get("ids", "").split(","));
            synchronized (store) {
                for (JsonElement e : area.getAsJsonArray("tidings")) {
                    if (ids.contains(e.getAsJsonObject().get("id").getAsString())) {
                        markRead(e.getAsJsonObject(), user);
                    }
                }
            }
            return StubServer.portal(1, "已读", null);
        });
        // The session user's subscribed games, with each game's newest news and unread count.
        server.route("/api/app/subscription_list", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonArray all = new JsonArray();
                for (JsonElement id : Account.array(user, "gameids")) {
                    JsonObject game = game(store, id.getAsString());
                    if (game == null) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("id", id.getAsString());
                    item.add("name", game.get("name"));
                    item.add("logofile", game.get("logofile"));
                    List<JsonObject> news = tidings(area, id.getAsString(), null);
                    int unread = 0;
                    for (JsonObject t : news) {
                        unread += isRead(t, user) ? 0 : 1;
                    }
                    item.addProperty("unreadcount", String.valueOf(unread));
                    item.addProperty("lastnoticecontent", news.isEmpty() ? "" : news.get(0).get("title").getAsString());
                    item.addProperty("lastnoticetime", news.isEmpty() ? "" : news.get(0).get("addtime").getAsString());
                    all.add(item);
                }
                return StubServer.portal(1, "", Store.page(all, r));
            }
        });
        // News of one game (relaid), of one type when asked, newest first, paged.
        server.route("/api/app/member_tidings_data", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonArray all = new JsonArray();
                for (JsonObject t : tidings(area, r.get("relaid", ""), r.get("type", null))) {
                    all.add(reply(store, t, user));
                }
                return StubServer.portal(1, "", Store.page(all, r));
            }
        });
        // Read mark of one game's news of the given types (comma separated).
        server.route("/api/app/readtidings", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            List<String> types = Arrays.asList(r.get("type", "").split(","));
            synchronized (store) {
                for (JsonObject t : tidings(area, r.get("relaid", ""), null)) {
                    if (types.contains(t.get("type").getAsString())) {
                        markRead(t, user);
                    }
                }
            }
            return StubServer.portal(1, "已读", null);
        });
        // The games the SDK user played (page 1-based, 10 a page) with last week's hours.
        server.route("/sdk/game/get_mem_game.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonArray all = new JsonArray();
                for (JsonObject p : played(area, user)) {
                    JsonObject game = game(store, p.get("app_id").getAsString());
                    JsonObject item = p.deepCopy();
                    item.remove("userid");
                    item.add("name", game.get("name"));
                    item.addProperty("icon", "http://test.gameportal.example/" + game.get("logofile").getAsString());
                    all.add(item);
                }
                int page = Math.max(r.getInt("page", 1), 1);
                JsonArray items = new JsonArray();
                for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
                    items.add(all.get(i));
                }
                return Account.sdk(1, "", items);
            }
        });
        // Exchanges the hours of the played games (ids in "password", comma separated) not yet exchanged for points.
        server.route("/sdk/game/playtime_exchange.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            List<String> ids = Arrays.asList(r.get("password", "").split(","));
            synchronized (store) {
                int points = 0;
                for (JsonObject p : played(area, user)) {
                    int hours = Integer.parseInt(p.get("lastweek_playtime_hour").getAsString());
                    if (ids.contains(p.get("app_id").getAsString()) && hours > 0
                            && "0".equals(p.get("is_exchanged").getAsString())) {
                        p.addProperty("is_exchanged", "1");
                        points += hours * area.get("pointsPerHour").getAsInt();
                    }
                }
                if (points == 0) {
                    return Account.sdk(0, "没有可兑换的游戏时长", null);
                }
                int integral = Integer.parseInt(user.get("integral").getAsString()) + points;
                user.addProperty("integral", String.valueOf(integral));
                JsonObject data = new JsonObject();
                data.addProperty("integral", String.valueOf(integral));
                return Account.sdk(1, "兑换成功，获得" + points + "积分", data);
            }
        });
        // The session user's feedback, oldest first, with the replies.
        server.route("/api/messageboard/msg_data", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonArray mine = new JsonArray();
                for (JsonElement e : area.getAsJsonArray("feedback")) {
                    if (isUser(e.getAsJsonObject(), user)) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        item.remove("userid");
                        mine.add(item);
                    }
                }
                return StubServer.portal(1, "", mine);
            }
        });
        // Stores one feedback message of the session user.
        server.route("/api/messageboard/commit", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            String content = r.get("content", "").trim();
            if (content.isEmpty()) {
                return StubServer.portal(0, "反馈内容不能为空", null);
            }
            JsonObject item = new JsonObject();
            item.add("userid", user.get("id"));
            item.addProperty("content", content);
            item.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            item.addProperty("replyflag", "N");
            item.addProperty("replycontent", "");
            item.addProperty("replytime", "");
            synchronized (store) {
                area.getAsJsonArray("feedback").add(item);
            }
            return StubServer.portal(1, "提交成功", null);
        });
        // The newest app version.
        server.route("/api/app/version_update", r -> StubServer.portal(1, "", area.getAsJsonObject("version").deepCopy()));
    }

    /** Tidings of the game relaid (system ones when relaid is null), of one type when type is set, newest first. */
    private static List<JsonObject> tidings(JsonObject area, String relaid, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray("tidings")) {
            JsonObject t = e.getAsJsonObject();
            boolean system = "system".equals(t.get("type").getAsString());
            if (relaid == null ? system : !system && relaid.equals(t.get("relaid").getAsString())) {
                if (type == null || type.equals(t.get("type").getAsString())) {
                    list.add(t);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
        return list;
    }

    /** One tiding as the app reads it: readed for this user, props as JSON text (a game's props from the games list). */
    private static JsonObject reply(Store store, JsonObject t, JsonObject user) {
        JsonObject item = t.deepCopy();
        item.remove("readby");
        item.addProperty("readed", isRead(t, user) ? "Y" : "N");
        JsonObject props = t.has("props") ? t.getAsJsonObject("props").deepCopy() : null;
        if ("app".equals(t.get("type").getAsString())) {
            props = game(store, t.get("relaid").getAsString()).deepCopy();
        } else if (props != null && "game".equals(props.has("tidingstype") ? props.get("tidingstype").getAsString() : "")) {
            JsonObject game = game(store, props.get("id").getAsString()).deepCopy();
            game.addProperty("tidingstype", "game");
            props = game;
        }
        item.addProperty("props", props == null ? "" : props.toString());
        return item;
    }

    private static boolean isRead(JsonObject t, JsonObject user) {
        return t.getAsJsonArray("readby").contains(user.get("id"));
    }

    private static void markRead(JsonObject t, JsonObject user) {
        if (!isRead(t, user)) {
            t.getAsJsonArray("readby").add(new JsonPrimitive(user.get("id").getAsString()));
        }
    }

    private static boolean isUser(JsonObject item, JsonObject user) {
        return item.get("userid").getAsString().equals(user.get("id").getAsString());
    }

    private static List<JsonObject> played(JsonObject area, JsonObject user) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : area.getAsJsonArray("played")) {
            if (isUser(e.getAsJsonObject(), user)) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private static JsonObject game(Store store, String id) {
        for (JsonElement e : store.list("games")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
