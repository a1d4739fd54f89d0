/* Part of the stand-in server (see StubServer): the mall: coupons and gifts for points, the lucky draw. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/*
 * State: area "mall" holds "coupons" (each with its "remain" stock and its "integral_price" in points), "gifts" (gifts
 * for points, usetype "2", with "giftscore" and "codes" as in Gifts, which lists them with its own gifts), "duobao"
 * (lucky-draw items: "total" shares, "sold" shares) and "orders" (lucky-draw orders). Points are the user's "integral",
 * platform coins its "remain"; a user's exchanged coupons go to its "coupons" list.
 */
final class Mall {

    private Mall() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // Coupons for points that are still in stock, paged.
        server.route("/sdk/coupon/get_coupon.php", request -> {
            synchronized (store) {
                JsonArray found = new JsonArray();
                for (JsonElement e : area(store, "coupons")) {
                    if (number(e.getAsJsonObject(), "remain") > 0) {
                        found.add(e);
                    }
                }
                return Account.web(1, "成功", Store.page(found, request));
            }
        });
        // Coupons related to the one just exchanged (cardid): other coupons in stock, those of its type first.
        server.route("/sdk/coupon/get_relative_coupon.php", request -> {
            if (request.user(store) == null) {
                return Account.web(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonObject card = find(area(store, "coupons"), request.get("cardid", ""));
                String type = card == null ? "" : card.get("type").getAsString();
                JsonArray same = new JsonArray();
                JsonArray other = new JsonArray();
                for (JsonElement e : area(store, "coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c != card && number(c, "remain") > 0) {
                        (c.get("type").getAsString().equals(type) ? same : other).add(c);
                    }
                }
                same.addAll(other);
                return Account.web(1, "成功", same);
            }
        });
        // Exchange points for a coupon (its id in "issend"): takes the price off the user's points and one off the stock.
        server.route("/sdk/coupon/exchange_from_integral.php", request -> {
            JsonObject user = Account.sdkUser(store, request);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonObject card = find(area(store, "coupons"), request.get("issend", ""));
                if (card == null) {
                    return Account.sdk(0, "卡券不存在", null);
                }
                if (number(card, "remain") <= 0) {
                    return Account.sdk(0, "卡券已经兑换完了", null);
                }
                int price = number(card, "integral_price");
                if (number(user, "integral") < price) {
                    return Account.sdk(0, "积分不足", null);
                }
                user.addProperty("integral", String.valueOf(number(user, "integral") - price));
                card.addProperty("remain", String.valueOf(number(card, "remain") - 1));
                Account.array(user, "coupons").add(card.deepCopy());
                return Account.sdk(1, "兑换成功", null);
            }
        });
        // Exchange points for a mall gift (giftid): the user's next code; the reply adds up to two other gifts in stock.
        server.route("/api/appgiftusescore/receive", request -> {
            JsonObject user = request.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请重新登录", null);
            }
            synchronized (store) {
                JsonObject gift = find(area(store, "gifts"), request.get("giftid", ""));
                if (gift == null) {
                    return StubServer.portal(0, "礼包不存在", null);
                }
                if (Gifts.held(gift, user) != null) {
                    return StubServer.portal(0, "您已经兑换过该礼包", null);
                }
                if (Long.parseLong(gift.get("endtime").getAsString().substring(0, 10)) < System.currentTimeMillis() / 1000) {
                    return StubServer.portal(0, "礼包已过期", null);
                }
                int score = number(gift, "giftscore");
                if (number(user, "integral") < score) {
                    return StubServer.portal(0, "积分不足", null);
                }
                String code = Gifts.take(gift, user);
                if (code == null) {
                    return StubServer.portal(0, "礼包已经兑换完了", null);
                }
                user.addProperty("integral", String.valueOf(number(user, "integral") - score));
                JsonArray others = new JsonArray();
                for (JsonElement e : area(store, "gifts")) {
                    JsonObject g = e.getAsJsonObject();
                    if (g != gift && others.size() < 2 && freeCodes(g) > 0) {
                        others.add(Gifts.bean(g));
                    }
                }
                JsonObject reply = StubServer.portal(1, "兑换成功", null);
                reply.addProperty("giftcode", code);
                reply.add("gift", others);
                return reply;
            }
        });
        // The lucky-draw shop (duobao/?/api/getshop/glist): the items, each with its progress (shares sold of total).
        server.route("/duobao/", request -> {
            if (!request.params.containsKey("/api/getshop/glist")) {
                return Account.web(0, "未知接口", null);
            }
            synchronized (store) {
                JsonArray items = new JsonArray();
                for (JsonElement e : area(store, "duobao")) {
                    JsonObject item = e.getAsJsonObject().deepCopy();
                    item.addProperty("progress", number(item, "sold") * 100 / number(item, "total") + "%");
                    items.add(item);
                }
                return Account.web(1, "成功", Store.page(items, request));
            }
        });
        // Lucky-draw order: item id in "productname", money in "amount", pay way in "payway", platform coins as
        // {"ptb":{"count","amount"}} in "sendcode". With no money to pay the coins pay it at once; otherwise the
        // order waits unpaid for the pay service (data a: order number, b: pay token).
        server.route("/sdk/order/duobao/pay.php", request -> {
            JsonObject user = Account.sdkUser(store, request);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            synchronized (store) {
                JsonObject item = find(area(store, "duobao"), request.get("productname", ""));
                if (item == null) {
                    return Account.sdk(0, "商品不存在", null);
                }
                float amount;
                int coins = 0;
                try {
                    amount = Float.parseFloat(request.get("amount", "0"));
                    String ptb = request.get("sendcode", "");
                    if (!ptb.isEmpty()) {
                        coins = (int) Float.parseFloat(JsonParser.parseString(ptb).getAsJsonObject()
                                .getAsJsonObject("ptb").get("amount").getAsString());
                    }
                } catch (RuntimeException e) {
                    return Account.sdk(0, "参数错误", null);
                }
                if (number(user, "remain") < coins) {
                    return Account.sdk(0, "平台币不足", null);
                }
                JsonArray orders = area(store, "orders");
                JsonObject order = new JsonObject();
                order.addProperty("orderNo", "DB" + (100000 + orders.size() + 1));
                order.addProperty("userid", user.get("id").getAsString());
                order.addProperty("itemid", item.get("id").getAsString());
                order.addProperty("amount", String.valueOf(amount));
                order.addProperty("ptb", String.valueOf(coins));
                order.addProperty("payway", request.get("payway", ""));
                order.addProperty("status", "unpaid");
                if (amount <= 0) {
                    user.addProperty("remain", String.valueOf(number(user, "remain") - coins));
                    int shares = Math.max(1, coins / Math.max(1, number(item, "yunjiage")));
                    item.addProperty("sold", String.valueOf(Math.min(number(item, "total"), number(item, "sold") + shares)));
                    order.addProperty("status", "paid");
                }
                orders.add(order);
                JsonObject data = new JsonObject();
                data.addProperty("a", order.get("orderNo").getAsString());
                data.addProperty("b", "token-" + order.get("orderNo").getAsString());
                return Account.sdk(1, "下单成功", data);
            }
        });
    }

    private static JsonArray area(Store store, String list) {
        return store.area("mall").getAsJsonArray(list);
    }

    /** The object of the list with this id, or null. */
    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** How many of the gift's codes nobody holds yet. */
    private static int freeCodes(JsonObject gift) {
        int free = 0;
        for (JsonElement c : gift.getAsJsonArray("codes")) {
            free += c.getAsJsonObject().has("userid") ? 0 : 1;
        }
        return free;
    }

    /** A whole-number field kept as text ("500"); 0 when absent. */
    private static int number(JsonObject o, String field) {
        return o.has(field) ? (int) Float.parseFloat(o.get(field).getAsString()) : 0;
    }
}
