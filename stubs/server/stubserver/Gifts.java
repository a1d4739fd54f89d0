/* Part of the stand-in server (see StubServer): gift lists, search, receiving and my gifts. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/*
 * State: area "gifts" holds "list" (each gift with its "codes": a code is taken when it has a "userid"; "hidden" when
 * its holder deleted it from my gifts) and "searchwords". A gift's total is its number of codes, its quantity the
 * number taken. A code's id (giftcodeid) is the gift's id, "-" and the code's place (1-based).
 */
final class Gifts {

    private Gifts() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // Gift list: by giftid, or filtered by useType, gameid and keyword (in the name), then paged.
        server.route("/api/app/giftdata", request -> {
            synchronized (store) {
                JsonArray found = new JsonArray();
                for (JsonElement e : list(store)) {
                    JsonObject gift = e.getAsJsonObject();
                    if (request.params.containsKey("giftid")) {
                        if (gift.get("id").getAsString().equals(request.get("giftid", ""))) {
                            found.add(bean(gift));
                        }
                    } else if (gift.get("usetype").getAsString().equals(request.get("useType", "1"))
                            && gift.get("gameid").getAsString().equals(request.get("gameid", gift.get("gameid").getAsString()))
                            && gift.get("name").getAsString().toLowerCase().contains(request.get("keyword", "").toLowerCase())) {
                        found.add(bean(gift));
                    }
                }
                if (request.params.containsKey("giftid")) {
                    return found.size() == 0 ? StubServer.portal(0, "礼包不存在", null) : StubServer.portal(1, "", found);
                }
                return StubServer.portal(1, "", Store.page(found, request));
            }
        });
        // Hot search words for gifts.
        server.route("/api/app/gift_searchword", request -> {
            JsonArray words = new JsonArray();
            for (JsonElement w : store.area("gifts").getAsJsonArray("searchwords")) {
                JsonObject word = new JsonObject();
                word.addProperty("keyword", w.getAsString());
                words.add(word);
            }
            return StubServer.portal(1, "", words);
        });
        // Receive: the logged-in user takes the gift's next free code, once per gift.
        server.route("/api/appgift/receive", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请重新登录", null);
            }
            synchronized (store) {
                JsonObject gift = find(store, request.get("giftid", ""));
                if (gift == null) {
                    return StubServer.portal(0, "礼包不存在", null);
                }
                if (held(gift, user) != null) {
                    return StubServer.portal(0, "您已经领取过该礼包", null);
                }
                if (Long.parseLong(gift.get("endtime").getAsString().substring(0, 10)) < System.currentTimeMillis() / 1000) {
                    return StubServer.portal(0, "礼包已过期", null);
                }
                String code = take(gift, user);
                if (code == null) {
                    return StubServer.portal(0, "礼包已经领完了", null);
                }
                JsonObject reply = StubServer.portal(1, "领取成功", null);
                reply.addProperty("giftcode", code);
                return reply;
            }
        });
        // My gifts: the codes the logged-in user holds and has not deleted, newest first, paged.
        server.route("/api/appgift/received_data", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请重新登录", null);
            }
            synchronized (store) {
                List<JsonObject> mine = new ArrayList<>();
                for (JsonElement e : list(store)) {
                    JsonObject gift = e.getAsJsonObject();
                    if (!gift.get("usetype").getAsString().equals(request.get("usetype", "1"))) {
                        continue;
                    }
                    JsonArray codes = gift.getAsJsonArray("codes");
                    for (int i = 0; i < codes.size(); i++) {
                        JsonObject code = codes.get(i).getAsJsonObject();
                        if (isHolder(code, user) && !code.has("hidden")) {
                            JsonObject bean = bean(gift);
                            bean.addProperty("giftcode", code.get("code").getAsString());
                            bean.addProperty("giftcodeid", gift.get("id").getAsString() + "-" + (i + 1));
                            bean.addProperty("time", code.has("time") ? code.get("time").getAsLong() : 0);
                            mine.add(bean);
                        }
                    }
                }
                mine.sort(Comparator.comparingLong((JsonObject b) -> b.get("time").getAsLong()).reversed());
                JsonArray all = new JsonArray();
                mine.forEach(all::add);
                return StubServer.portal(1, "", Store.page(all, request));
            }
        });
        // Delete a held code from my gifts (the code stays taken).
        server.route("/api/appgift/delete", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请重新登录", null);
            }
            synchronized (store) {
                String id = request.get("giftcodeid", "");
                int dash = id.lastIndexOf('-');
                JsonObject gift = dash < 0 ? null : find(store, id.substring(0, dash));
                if (gift != null) {
                    JsonArray codes = gift.getAsJsonArray("codes");
                    int place = Integer.parseInt(id.substring(dash + 1)) - 1;
                    if (place >= 0 && place < codes.size() && isHolder(codes.get(place).getAsJsonObject(), user)
                            && !codes.get(place).getAsJsonObject().has("hidden")) {
                        codes.get(place).getAsJsonObject().addProperty("hidden", true);
                        return StubServer.portal(1, "删除成功", null);
                    }
                }
                return StubServer.portal(0, "礼包不存在", null);
            }
        });
    }

    /** The gifts, then the mall's gifts for points (usetype 2, area "mall", see Mall): the same objects. */
    private static JsonArray list(Store store) {
        JsonArray all = new JsonArray();
        all.addAll(store.area("gifts").getAsJsonArray("list"));
        all.addAll(store.area("mall").getAsJsonArray("gifts"));
        return all;
    }

    /** The gift with this id, or null. */
    static JsonObject find(Store store, String id) {
        for (JsonElement e : list(store)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The code of this gift that the user holds, or null. */
    static String held(JsonObject gift, JsonObject user) {
        for (JsonElement c : gift.getAsJsonArray("codes")) {
            if (isHolder(c.getAsJsonObject(), user)) {
                return c.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    /** Gives the user the gift's next free code and returns it, or null when none is left. */
    static String take(JsonObject gift, JsonObject user) {
        for (JsonElement c : gift.getAsJsonArray("codes")) {
            JsonObject code = c.getAsJsonObject();
            if (!code.has("userid")) {
                code.addProperty("userid", user.get("id").getAsString());
                code.addProperty("time", System.currentTimeMillis());
                return code.get("code").getAsString();
            }
        }
        return null;
    }

    private static boolean isHolder(JsonObject code, JsonObject user) {
        return code.has("userid") && code.get("userid").getAsString().equals(user.get("id").getAsString());
    }

    /** The gift as the app reads it (GiftBean): its fields without the codes, with total and quantity counted. */
    static JsonObject bean(JsonObject gift) {
        JsonObject bean = new JsonObject();
        for (Map.Entry<String, JsonElement> field : gift.entrySet()) {
            if (!field.getKey().equals("codes")) {
                bean.add(field.getKey(), field.getValue());
            }
        }
        int taken = 0;
        for (JsonElement c : gift.getAsJsonArray("codes")) {
            taken += c.getAsJsonObject().has("userid") ? 1 : 0;
        }
        bean.addProperty("total", String.valueOf(gift.getAsJsonArray("codes").size()));
        bean.addProperty("quantity", String.valueOf(taken));
        return bean;
    }
}
