/* Part of the stand-in server (see StubServer): points and coins: log, tasks, sign-in, invite, balance, records, recharge. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The user's points and coins are the shared user's "integral" and "remain"; the rest lives in the "points" area,
 * keyed by user id: integral_log (newest first), signins (yyyyMMdd), ptb_log (coin records, newest first), coupons;
 * orders holds every recharge order; per (coins per yuan), integral_rebate_rate (points per yuan paid) and
 * signin_score (points a day's sign-in gives).
 */
final class Points {

    private static final int PAGE_SIZE = 10;

    private Points() {
    }

    static void register(StubServer server) {
        final Store store = server.store;
        final JsonObject area = store.area("points");
        // Points log, newest first, 10 a page; pages count from 1.
        server.route("/sdk/integral/get_integral_log.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            synchronized (area) {
                return Account.sdk(1, "成功", page(list(area, "integral_log", user), r.getInt("page", 1)));
            }
        });
        // The user's balances and the rates recharge works with.
        server.route("/sdk/info.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            JsonObject data = new JsonObject();
            data.addProperty("per", area.get("per").getAsString());
            data.addProperty("integral_rebate_rate", area.get("integral_rebate_rate").getAsString());
            data.addProperty("integral", user.get("integral").getAsString());
            data.addProperty("remain", user.get("remain").getAsString());
            return Account.sdk(1, "成功", data);
        });
        // Signed-in days (yyyyMMdd) and the run of days signed up to today (or yesterday, when today is not signed yet).
        server.route("/api/member/sdksignin_data", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请先登录", null);
            }
            JsonObject reply;
            synchronized (area) {
                JsonArray days = new JsonArray();
                for (JsonElement day : list(area, "signins", user)) {
                    JsonObject d = new JsonObject();
                    d.addProperty("signindate", day.getAsString());
                    days.add(d);
                }
                reply = StubServer.portal(1, "成功", days);
                reply.addProperty("keepSignInDay", String.valueOf(keptDays(list(area, "signins", user))));
            }
            return reply;
        });
        // Today's sign-in: once a day, it adds signin_score points and a log entry.
        server.route("/api/member/SdkSignin", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return StubServer.portal(-240, "请先登录", null);
            }
            String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
            synchronized (area) {
                JsonArray days = list(area, "signins", user);
                for (JsonElement day : days) {
                    if (day.getAsString().equals(today)) {
                        return StubServer.portal(0, "今天已经签到过了", null);
                    }
                }
                days.add(today);
                String score = area.get("signin_score").getAsString();
                addPoints(area, user, new BigDecimal(score), "每日签到", "checkin");
                JsonObject reply = StubServer.portal(1, "签到成功", null);
                reply.addProperty("signin_days", String.valueOf(keptDays(days)));
                JsonObject scores = new JsonObject();
                scores.addProperty("Default", score);
                scores.addProperty("Experience", user.get("integral").getAsString());
                reply.add("score", scores);
                return reply;
            }
        });
        // The invite link (INVITE_URL + user name) opened by a friend: whose invite it is, with the code to register with.
        server.route("/member/invite", r -> {
            JsonObject inviter = Account.find(store, "username", r.get("userName", ""));
            if (inviter == null) {
                return StubServer.portal(0, "邀请人不存在", null);
            }
            JsonObject invite = new JsonObject();
            invite.addProperty("nickname", inviter.get("nickname").getAsString());
            invite.addProperty("my_code", inviter.get("my_code").getAsString());
            return StubServer.portal(1, "成功", invite);
        });
        // Coin records, newest first, 10 a page (pages from 1); type 1 only income, 2 only spending, else all.
        server.route("/sdk/ptb/get_ptb_inout_record.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.web(-240, "登录已过期，请重新登录", null);
            }
            String type = r.get("type", "0");
            JsonArray records = new JsonArray();
            synchronized (area) {
                for (JsonElement e : list(area, "ptb_log", user)) {
                    String inOut = e.getAsJsonObject().get("in_out").getAsString();
                    if (!(type.equals("1") || type.equals("2")) || type.equals(inOut)) {
                        records.add(e);
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", page(records, r.getInt("page", 1)));
            return Account.web(1, "成功", data);
        });
        // The user's coupons not used yet.
        server.route("/sdk/coupon/get_coupon_mem.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            JsonArray unused = new JsonArray();
            synchronized (area) {
                for (JsonElement e : list(area, "coupons", user)) {
                    if (!e.getAsJsonObject().get("used").getAsString().equals("1")) {
                        unused.add(e);
                    }
                }
            }
            return Account.sdk(1, "成功", unused);
        });
        // A recharge order for amount yuan; pay.php then pays the user's latest order.
        server.route("/sdk/order/rechargeptb/create.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            BigDecimal amount = number(r.get("amount", ""));
            if (amount == null || amount.signum() <= 0) {
                return Account.sdk(0, "充值金额有误", null);
            }
            JsonObject order = new JsonObject();
            synchronized (area) {
                JsonArray orders = area.getAsJsonArray("orders");
                order.addProperty("order_id", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                        + String.format("%04d", orders.size() + 1));
                order.addProperty("mem_id", user.get("id").getAsString());
                order.addProperty("amount", amount.toPlainString());
                order.addProperty("status", "created");
                orders.add(order);
            }
            JsonObject data = new JsonObject();
            data.addProperty("b", order.get("order_id").getAsString());
            return Account.sdk(1, "下单成功", data);
        });
        // Pays the user's latest order: amount is what the user pays, sendcode the coupon ({"coupon":{"id","amount"}}).
        // Nothing left to pay completes the order at once; else it waits for the billing service (unpaid).
        server.route("/sdk/order/rechargeptb/pay.php", r -> {
            JsonObject user = Account.sdkUser(store, r);
            if (user == null) {
                return Account.sdk(-240, "登录已过期，请重新登录", null);
            }
            synchronized (area) {
                JsonObject order = null;
                for (JsonElement e : area.getAsJsonArray("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("mem_id").getAsString().equals(user.get("id").getAsString())
                            && o.get("status").getAsString().equals("created")) {
                        order = o;
                    }
                }
                if (order == null) {
                    return Account.sdk(0, "没有待支付的订单", null);
                }
                BigDecimal amount = new BigDecimal(order.get("amount").getAsString());
                BigDecimal deduction = BigDecimal.ZERO;
                JsonObject coupon = null;
                String couponJson = r.get("sendcode", "");
                if (couponJson.startsWith("{")) {
                    String id = JsonParser.parseString(couponJson).getAsJsonObject()
                            .getAsJsonObject("coupon").get("id").getAsString();
                    for (JsonElement e : list(area, "coupons", user)) {
                        if (e.getAsJsonObject().get("id").getAsString().equals(id)
                                && e.getAsJsonObject().get("used").getAsString().equals("0")) {
                            coupon = e.getAsJsonObject();
                        }
                    }
                    if (coupon == null) {
                        return Account.sdk(0, "卡券不可用", null);
                    }
                    if (amount.compareTo(new BigDecimal(coupon.get("threshold").getAsString())) < 0) {
                        return Account.sdk(0, "卡券必须满" + coupon.get("threshold").getAsString() + "元使用", null);
                    }
                    BigDecimal money = new BigDecimal(coupon.get("money").getAsString());
                    deduction = coupon.get("type").getAsString().equals("3")
                            ? amount.subtract(amount.multiply(money)) : money.min(amount);
                }
                BigDecimal pay = number(r.get("amount", ""));
                if (pay == null || pay.subtract(amount.subtract(deduction)).abs().compareTo(new BigDecimal("0.01")) > 0) {
                    return Account.sdk(0, "支付金额有误", null);
                }
                order.addProperty("pay_money", pay.toPlainString());
                order.addProperty("payway", r.get("payway", ""));
                if (coupon != null) {
                    order.addProperty("coupon_id", coupon.get("id").getAsString());
                }
                if (pay.signum() <= 0) {
                    complete(area, user, order, coupon);
                } else {
                    order.addProperty("status", "unpaid");
                }
                JsonObject data = new JsonObject();
                data.addProperty("a", order.get("order_id").getAsString());
                data.addProperty("b", "PAY" + order.get("order_id").getAsString());
                return Account.sdk(1, "成功", data);
            }
        });
    }

    /** Paid: the coupon is used, the coins (amount × per) are added, and the points rebate for the money paid. */
    private static void complete(JsonObject area, JsonObject user, JsonObject order, JsonObject coupon) {
        order.addProperty("status", "paid");
        if (coupon != null) {
            coupon.addProperty("used", "1");
        }
        BigDecimal coins = new BigDecimal(order.get("amount").getAsString())
                .multiply(new BigDecimal(area.get("per").getAsString()));
        BigDecimal rebate = new BigDecimal(order.get("pay_money").getAsString())
                .multiply(new BigDecimal(area.get("integral_rebate_rate").getAsString()));
        user.addProperty("remain", new BigDecimal(user.get("remain").getAsString()).add(coins).toPlainString());
        Date now = new Date();
        JsonObject record = new JsonObject();
        record.addProperty("order_id", order.get("order_id").getAsString());
        record.addProperty("in_out", "1");
        record.addProperty("ptb_cnt", coins.stripTrailingZeros().toPlainString());
        record.addProperty("rebate_info_integral_amount", rebate.stripTrailingZeros().toPlainString());
        record.addProperty("create_y", new SimpleDateFormat("yyyy").format(now));
        record.addProperty("create_md", new SimpleDateFormat("MM-dd").format(now));
        record.addProperty("create_hi", new SimpleDateFormat("HH:mm").format(now));
        record.addProperty("flag", "4");
        record.addProperty("flag_desc", "平台币充值");
        record.addProperty("payway", coupon != null ? "卡券兑换" : order.get("payway").getAsString());
        insertFirst(list(area, "ptb_log", user), record);
        if (rebate.signum() > 0) {
            addPoints(area, user, rebate, "充值返积分", "rechargeptb");
        }
    }

    /** Adds the points to the user's integral and puts the entry at the top of the log. */
    private static void addPoints(JsonObject area, JsonObject user, BigDecimal points, String name, String type) {
        user.addProperty("integral", new BigDecimal(user.get("integral").getAsString()).add(points)
                .stripTrailingZeros().toPlainString());
        JsonObject entry = new JsonObject();
        entry.addProperty("create_time", String.valueOf(System.currentTimeMillis() / 1000));
        entry.addProperty("in_out", "1");
        entry.addProperty("amount", points.stripTrailingZeros().toPlainString());
        entry.addProperty("cname", name);
        entry.addProperty("type", type);
        insertFirst(list(area, "integral_log", user), entry);
    }

    private static void insertFirst(JsonArray list, JsonElement item) {
        list.add(item);
        for (int i = list.size() - 1; i > 0; i--) {
            list.set(i, list.get(i - 1));
        }
        list.set(0, item);
    }

    /** The user's list under the area's key (created empty on first use). */
    private static JsonArray list(JsonObject area, String key, JsonObject user) {
        JsonObject byUser = area.getAsJsonObject(key);
        String id = user.get("id").getAsString();
        if (!byUser.has(id)) {
            byUser.add(id, new JsonArray());
        }
        return byUser.getAsJsonArray(id);
    }

    /** One page (1-based) of PAGE_SIZE items. */
    private static JsonArray page(JsonArray all, int page) {
        JsonArray result = new JsonArray();
        for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            result.add(all.get(i).deepCopy());
        }
        return result;
    }

    /** Days signed in a row up to today, or up to yesterday when today is not signed yet. */
    private static int keptDays(JsonArray days) {
        Set<String> signed = new HashSet<>();
        days.forEach(d -> signed.add(d.getAsString()));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar day = Calendar.getInstance();
        if (!signed.contains(format.format(day.getTime()))) {
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        int count = 0;
        while (signed.contains(format.format(day.getTime()))) {
            count++;
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        return count;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
