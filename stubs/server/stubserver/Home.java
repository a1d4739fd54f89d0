/*
 * Part of the stand-in server (see StubServer): the home page and game detail paths.
 * State in data.json "home": "ads" (banner ads; prop1 = the game an ad opens, else adcontent.imgADLinkUrl),
 * "screenshots" (game id to image paths), "comments" (each with relaid, relatype, addtime in ms, "supporters" = ids of
 * the users who liked it, and its author as "member"), "sharePoints" (points for the first share of a game in a day)
 * and "shares" (user id to the "yyyyMMdd/gameid" shares made). A user's subscriptions are the ids in the user's
 * "gameids" (read by the messages routes too).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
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
        JsonObject home = store.area("home");
        // Banner ads of a position (all when positioncode is blank).
        server.route("/api/adv/data", request -> {
            JsonArray found = new JsonArray();
            for (JsonElement ad : home.getAsJsonArray("ads")) {
                String code = request.get("positioncode", "");
                if (code.isEmpty() || code.equals(ad.getAsJsonObject().get("positioncode").getAsString())) {
                    found.add(ad);
                }
            }
            return StubServer.portal(1, "", found);
        });
        // One game by gameid.
        server.route("/api/app/detail", request -> {
            JsonObject game = game(store, request.get("gameid", ""));
            if (game == null) {
                return StubServer.portal(0, "游戏不存在", null);
            }
            return StubServer.portal(1, "", game);
        });
        // A game's screenshots: imagepath each.
        server.route("/api/app/screenshots", request -> {
            JsonArray shots = new JsonArray();
            JsonObject all = home.getAsJsonObject("screenshots");
            if (all.has(request.get("gameid", ""))) {
                for (JsonElement path : all.getAsJsonArray(request.get("gameid", ""))) {
                    JsonObject shot = new JsonObject();
                    shot.add("imagepath", path);
                    shots.add(shot);
                }
            }
            return StubServer.portal(1, "", shots);
        });
        // Subscribe to / unsubscribe from a game: the session user's "gameids".
        server.route("/api/app/subscribe", request -> subscribe(store, request, true));
        server.route("/api/app/unsubscribe", request -> subscribe(store, request, false));
        // Comments of one game (relaid, relatype), newest first, paged; the list is under "data". myclicke is "1" when
        // the session user has liked the comment.
        server.route("/api/simplecomment/data", request -> {
            JsonObject user = request.user(store);
            synchronized (store) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonElement e : home.getAsJsonArray("comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("relaid").getAsString().equals(request.get("relaid", ""))
                            && c.get("relatype").getAsString().equals(request.get("relatype", "Game"))) {
                        found.add(c);
                    }
                }
                found.sort(Comparator.comparingLong((JsonObject c) -> c.get("addtime").getAsLong()).reversed());
                JsonArray all = new JsonArray();
                for (JsonObject c : found) {
                    JsonObject item = new JsonObject();
                    item.add("id", c.get("id"));
                    item.add("content", c.get("content"));
                    item.add("addtime", c.get("addtime"));
                    JsonArray supporters = c.getAsJsonArray("supporters");
                    item.addProperty("support", String.valueOf(supporters.size()));
                    item.addProperty("myclicke", user != null && supporters.contains(user.get("id")) ? "1" : "");
                    item.add("member", c.get("member"));
                    all.add(item);
                }
                JsonObject reply = StubServer.portal(1, "", null);
                reply.add("data", Store.page(all, request));
                return reply;
            }
        });
        // A new comment by the session user; the reply carries its commentid.
        server.route("/api/simplecomment/submit", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            if (request.get("content", "").trim().isEmpty() || game(store, request.get("relaid", "")) == null) {
                return StubServer.portal(0, "评论失败", null);
            }
            synchronized (store) {
                JsonArray comments = home.getAsJsonArray("comments");
                long id = 0;
                for (JsonElement e : comments) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsLong());
                }
                JsonObject member = new JsonObject();
                member.add("id", user.get("id"));
                member.add("username", user.get("username"));
                member.add("_username", user.get("username"));
                member.add("logofile", user.get("avatar"));
                member.addProperty("realname", "");
                member.add("nickname", user.get("nickname"));
                member.addProperty("levelid", "1");
                JsonObject comment = new JsonObject();
                comment.addProperty("id", String.valueOf(id + 1));
                comment.addProperty("relaid", request.get("relaid", ""));
                comment.addProperty("relatype", request.get("relatype", "Game"));
                comment.addProperty("content", request.get("content", ""));
                comment.addProperty("addtime", String.valueOf(System.currentTimeMillis()));
                comment.add("supporters", new JsonArray());
                comment.add("member", member);
                comments.add(comment);
                JsonObject reply = StubServer.portal(1, "评论成功", null);
                reply.addProperty("commentid", String.valueOf(id + 1));
                return reply;
            }
        });
        // The session user likes a comment, once.
        server.route("/api/simplecomment/support", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                for (JsonElement e : home.getAsJsonArray("comments")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("id").getAsString().equals(request.get("commentid", ""))) {
                        JsonArray supporters = c.getAsJsonArray("supporters");
                        if (supporters.contains(user.get("id"))) {
                            return StubServer.portal(0, "您已经点赞过", null);
                        }
                        supporters.add(user.get("id"));
                        return StubServer.portal(1, "点赞成功", null);
                    }
                }
            }
            return StubServer.portal(0, "评论不存在", null);
        });
        // A game shared by the session user: the first share of a game in a day earns the share points.
        server.route("/api/appShare/received_data", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请先登录", null);
            }
            if (game(store, request.get("gameid", "")) == null) {
                return StubServer.portal(0, "游戏不存在", null);
            }
            synchronized (store) {
                JsonObject shares = home.getAsJsonObject("shares");
                String userId = user.get("id").getAsString();
                if (!shares.has(userId)) {
                    shares.add(userId, new JsonArray());
                }
                JsonPrimitive share = new JsonPrimitive(
                        new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + request.get("gameid", ""));
                if (shares.getAsJsonArray(userId).contains(share)) {
                    return StubServer.portal(0, "今天已分享过该游戏", null);
                }
                shares.getAsJsonArray(userId).add(share);
                int points = home.get("sharePoints").getAsInt();
                user.addProperty("integral", String.valueOf(Integer.parseInt(user.get("integral").getAsString()) + points));
                return StubServer.portal(1, "分享成功，获得" + points + "积分", null);
            }
        });
    }

    private static JsonObject subscribe(Store store, Request request, boolean on) {
        JsonObject user = request.user(store);
        if (user == null) {
            return StubServer.portal(-240, "登录已过期，请重新登录", null);
        }
        JsonPrimitive id = new JsonPrimitive(request.get("gameid", ""));
        if (game(store, id.getAsString()) == null) {
            return StubServer.portal(0, "游戏不存在", null);
        }
        synchronized (store) {
            JsonArray ids = Account.array(user, "gameids");
            if (on == ids.contains(id)) {
                return StubServer.portal(0, on ? "已经订阅过该游戏" : "没有订阅该游戏", null);
            }
            if (on) {
                ids.add(id);
            } else {
                ids.remove(id);
            }
            return StubServer.portal(1, on ? "订阅成功" : "已取消订阅", null);
        }
    }

    /** The shared game with the id, or null. */
    private static JsonObject game(Store store, String id) {
        for (JsonElement g : store.list("games")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(id)) {
                return g.getAsJsonObject();
            }
        }
        return null;
    }
}
