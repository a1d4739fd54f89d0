/* Part of the stand-in server (see StubServer): accounts and sessions: SDK init, log in, register, passwords, phone, profile. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/*
 * Users are the shared "users" list (id, username, password, mobile, profile fields; "oauth" = payway:openid for QQ
 * and WeChat accounts). Sessions: a login's token is both the SDK's user_token and the HUOSHUID cookie
 * (Store.sessions). Area "account" holds "sms" (mobile -> the last code sent to it, until used), "captcha" (HUOSHUID ->
 * the image code shown to that client) and "checked" (ids of users who proved their current phone by SMS).
 */
final class Account {

    /**
     * Prefix of the address returned for an uploaded avatar; the file name is appended as f, and
     * the /avatars route looks that name up in avatars.
     */
    private static final String AVATAR_URL = "http://bak.sdk.gameservice.example/avatars?f=";
    /** Uploaded avatars by file name. */
    private static final Map<String, byte[]> avatars = new ConcurrentHashMap<>();
    /**
     * Used for both the image codes and the SMS codes; java.util.Random may be called from several
     * request threads at once.
     */
    private static final Random random = new Random();

    private Account() {
    }

    /**
     * Installs every account route on the server. The three maps are fetched once here, and object
     * creates each one only when the area lacks it, so every lambda reads and changes the same
     * objects kept in the store's account area.
     */
    static void register(StubServer server) {
        final Store store = server.store;
        final JsonObject area = store.area("account");
        final JsonObject sms = object(area, "sms");
        final JsonObject captcha = object(area, "captcha");
        final JsonObject checked = object(area, "checked");
        // Fixed reply: a to d and heartbeat_cycle always carry the same strings, whatever the
        // request sends.
        server.route("/sdk/init.php", r -> {
            JsonObject data = new JsonObject();
            data.addProperty("a", "1");
            data.addProperty("b", "");
            data.addProperty("c", "0");
            data.addProperty("d", "");
            data.addProperty("heartbeat_cycle", "60");
            return sdk(1, "初始化成功", data);
        });
        server.route("/sdk/login.php", r -> {
            // Holding the store lock keeps the lookup consistent with routes that add users or
            // change passwords at the same moment.
            synchronized (store) {
                JsonObject user = find(store, "username", r.get("username", ""));
                if (user == null) {
                    return sdk(0, "用户不存在", null);
                }
                // Passwords are kept and compared as plain text. A successful login adds a new
                // token and leaves the user's older tokens valid.
                if (!user.get("password").getAsString().equals(r.get("password", ""))) {
                    return sdk(0, "密码错误", null);
                }
                return startSession(store, r, user, "登录成功");
            }
        });
        // QQ (payway 2): username = openid, password = access token. WeChat (payway 1): username = the one-time code
        // that WeChat gave the app; the server exchanges it for the user's identity, which is the code's first 8
        // hex digits (the WeChat stand-in makes codes as <user part><one-time part>).
        server.route("/sdk/loginOauth.php", r -> {
            synchronized (store) {
                String payway = r.get("payway", "");
                String openId = r.get("username", "");
                // Example: payway 1 with username 1a2b3c4d9f8e7d6c gives openId 1a2b3c4d, and the
                // password is not checked. A WeChat code of 8 characters or fewer falls to the
                // next branch, which refuses it because payway is not 2. QQ needs a non-empty
                // openid and token, but the token's value is never checked.
                if (payway.equals("1") && openId.length() > 8) {
                    openId = openId.substring(0, 8);
                } else if (!payway.equals("2") || openId.isEmpty() || r.get("password", "").isEmpty()) {
                    return sdk(0, "授权失败", null);
                }
                // The account key is payway:openid, so the same openid under QQ and under WeChat
                // gives two separate users.
                JsonObject user = find(store, "oauth", payway + ":" + openId);
                if (user == null) {
                    // The first login creates the user: the username is qq_ or wx_ plus the
                    // openid, and the password is empty.
                    user = newUser(store, (payway.equals("2") ? "qq_" : "wx_") + openId, "");
                    user.addProperty("oauth", payway + ":" + openId);
                    // The server, productdesc and productname parameters become nickname, gender
                    // and avatar. They are set only when the user is created, so later logins
                    // don't update them.
                    user.addProperty("nickname", r.get("server", ""));
                    user.addProperty("gender", r.get("productdesc", ""));
                    user.addProperty("avatar", r.get("productname", ""));
                }
                return startSession(store, r, user, "登录成功");
            }
        });
        server.route("/sdk/logout.php", r -> {
            // Only this token is removed, and the cookie is left as it is; an unknown or already
            // removed token gets -240.
            if (store.sessions.remove(r.get("user_token", "")) == null) {
                return sdk(-240, "登录已过期，请重新登录", null);
            }
            return sdk(1, "已退出", null);
        });
        // issend 0: send an SMS code to the phone; issend 1: register with it (username = phone).
        server.route("/sdk/registerMobile.php", r -> {
            synchronized (store) {
                // The phone comes from userphone, with username as the default value.
                String phone = r.get("userphone", r.get("username", ""));
                // Only the length is checked, not that all 11 characters are digits.
                if (phone.length() != 11) {
                    return sdk(0, "请填写正确的手机号码", null);
                }
                // Checked in both steps, so a number that gets registered between sending the code
                // and using it is refused.
                if (find(store, "mobile", phone) != null || find(store, "username", phone) != null) {
                    return sdk(0, "该手机号已注册", null);
                }
                // Any issend other than 1, including none, only sends a new code, which replaces
                // an unused earlier one.
                if (!r.get("issend", "0").equals("1")) {
                    sendSms(sms, phone);
                    return sdk(1, "验证码已发送", null);
                }
                // The code is used up before the password length is checked, so a short password
                // costs the user the code, and a new SMS is needed.
                if (!useSms(sms, phone, r.get("sendcode", ""))) {
                    return sdk(0, "验证码错误", null);
                }
                if (r.get("password", "").length() < 6) {
                    return sdk(0, "密码长度不能少于6位", null);
                }
                // The phone becomes both the username and the mobile of the new user.
                JsonObject user = newUser(store, phone, r.get("password", ""));
                user.addProperty("mobile", phone);
                return startSession(store, r, user, "注册成功");
            }
        });
        // The image code for this client (its HUOSHUID cookie, issued here when it has none), as a PNG.
        server.route("/index.php/Web/Register/verify", r -> {
            String client = r.cookies.get("HUOSHUID");
            if (client == null || client.isEmpty()) {
                client = UUID.randomUUID().toString().replace("-", "");
                r.setCookie("HUOSHUID", client);
            }
            // Four digits with leading zeros, e.g. nextInt returning 42 gives 0042.
            String code = String.format("%04d", random.nextInt(10000));
            // Each request replaces this client's previous code, so only the latest image is
            // valid.
            captcha.addProperty(client, code);
            r.replyBody = png(code);
            r.replyType = "image/png";
            return null;
        });
        // User name registration: username, password, payway = the image code shown to this client.
        server.route("/sdk/registerNew.php", r -> {
            synchronized (store) {
                String client = r.cookies.get("HUOSHUID");
                // The code is removed before it is compared, so each image code allows one
                // attempt, right or wrong.
                JsonElement code = client == null ? null : captcha.remove(client);
                // The image code arrives in the payway parameter and is compared ignoring case.
                if (code == null || !code.getAsString().equalsIgnoreCase(r.get("payway", ""))) {
                    return sdk(0, "图片验证码错误", null);
                }
                String username = r.get("username", "");
                // 6 to 16 ASCII letters or digits. This is checked only after the image code has
                // been spent.
                if (!username.matches("[a-zA-Z0-9]{6,16}")) {
                    return sdk(0, "帐号只能由6至16位英文或数字组成", null);
                }
                if (find(store, "username", username) != null) {
                    return sdk(0, "用户名已存在", null);
                }
                // A length below 6 is refused, so a password of exactly 6 characters is accepted.
                if (r.get("password", "").length() < 6) {
                    return sdk(0, "密码必须大于6位", null);
                }
                // Registration logs the new user in at once.
                return startSession(store, r, newUser(store, username, r.get("password", "")), "注册成功");
            }
        });
        // smstemp 2: reset a forgotten password (the phone must be a user's); 3: verify or bind a phone (logged in).
        server.route("/index.php/Web/Api/sendSmsCode", r -> {
            synchronized (store) {
                String mobile = r.get("mobile", "");
                // smstemp 3 needs a session but no registered phone, so a new number can be bound.
                // Any other smstemp needs the number to belong to a user.
                if (r.get("smstemp", "").equals("3")) {
                    if (r.user(store) == null) {
                        return web(-240, "登录已过期，请重新登录", null);
                    }
                } else if (find(store, "mobile", mobile) == null) {
                    return web(0, "该手机号未注册", null);
                }
                // The length is checked after the lookups, so an unknown 10-digit number gets the
                // not-registered reply first.
                if (mobile.length() != 11) {
                    return web(0, "请填写正确的手机号码", null);
                }
                // Sending again replaces the earlier code for this phone, and the code is only
                // stored in sms.
                sendSms(sms, mobile);
                return web(1, "验证码已发送", null);
            }
        });
        server.route("/index.php/Web/Api/resetPwdByMobile", r -> {
            synchronized (store) {
                // Takes the first user with this mobile; the code must be the one last sent to
                // that number.
                JsonObject user = find(store, "mobile", r.get("mobile", ""));
                if (user == null) {
                    return web(0, "该手机号未注册", null);
                }
                // The code is spent even if newPassword then refuses the new password.
                if (!useSms(sms, r.get("mobile", ""), r.get("code", ""))) {
                    return web(0, "验证码错误", null);
                }
                String error = newPassword(r);
                if (error != null) {
                    return web(0, error, null);
                }
                // Existing sessions stay valid after the reset, because sessions map tokens to the
                // user object and not to the password.
                user.addProperty("password", r.get("newpwd", ""));
                return web(1, "密码重置成功，请重新登录", null);
            }
        });
        server.route("/index.php/Web/Api/updatePwd", r -> {
            synchronized (store) {
                // r.user gives the session's user or null. The old password must match as plain
                // text before newpwd and newpwd2 are checked.
                JsonObject user = r.user(store);
                if (user == null) {
                    return web(-240, "登录已过期，请重新登录", null);
                }
                if (!user.get("password").getAsString().equals(r.get("oldpwd", ""))) {
                    return web(0, "原密码错误", null);
                }
                String error = newPassword(r);
                if (error != null) {
                    return web(0, error, null);
                }
                user.addProperty("password", r.get("newpwd", ""));
                return web(1, "密码修改成功", null);
            }
        });
        // Proves the current phone: the next bindMobile may replace it.
        server.route("/index.php/Web/Api/checkSmsCode", r -> {
            synchronized (store) {
                JsonObject user = r.user(store);
                if (user == null) {
                    return web(-240, "登录已过期，请重新登录", null);
                }
                String mobile = r.get("mobile", "");
                // text gives an empty string for a missing field, so only the phone that is
                // currently bound can be proved here.
                if (!mobile.equals(text(user, "mobile"))) {
                    return web(0, "不是当前绑定的手机号", null);
                }
                if (!useSms(sms, mobile, r.get("smscode", ""))) {
                    return web(0, "验证码错误", null);
                }
                // The mark is keyed by user id and lasts until a bindMobile succeeds.
                checked.addProperty(user.get("id").getAsString(), true);
                return web(1, "验证成功", null);
            }
        });
        server.route("/index.php/Web/Api/bindMobile", r -> {
            synchronized (store) {
                JsonObject user = r.user(store);
                if (user == null) {
                    return web(-240, "登录已过期，请重新登录", null);
                }
                String id = user.get("id").getAsString();
                // A user without a phone may bind at once; a user who has one must first pass
                // checkSmsCode.
                if (!text(user, "mobile").isEmpty() && !checked.has(id)) {
                    return web(0, "请先验证原手机号", null);
                }
                String mobile = r.get("mobile", "");
                JsonObject holder = find(store, "mobile", mobile);
                // Rebinding the user's own number is allowed.
                if (holder != null && holder != user) {
                    return web(0, "该手机号已被绑定", null);
                }
                // The code must be the one last sent to the new number.
                if (!useSms(sms, mobile, r.get("code", ""))) {
                    return web(0, "验证码错误", null);
                }
                // Clearing the mark means that any further change needs the new phone to be proved
                // again.
                checked.remove(id);
                user.addProperty("mobile", mobile);
                return web(1, "绑定成功", null);
            }
        });
        server.route("/index.php/Web/Api/updateUserInfo", r -> {
            synchronized (store) {
                JsonObject user = r.user(store);
                if (user == null) {
                    return web(-240, "登录已过期，请重新登录", null);
                }
                // Only these four fields, and only non-empty values, are taken, so this route
                // can't clear a field.
                for (String key : new String[]{"nickname", "qq", "gender", "slogan"}) {
                    if (!r.get(key, "").isEmpty()) {
                        user.addProperty(key, r.get(key, ""));
                    }
                }
                // Replies with the updated profile, which leaves out the password and oauth.
                return web(1, "修改成功", profile(user));
            }
        });
        // Multipart upload of the file "avatar"; it is served at the returned address.
        server.route("/index.php/Web/Api/updateAvatar", r -> {
            synchronized (store) {
                JsonObject user = r.user(store);
                if (user == null) {
                    return web(-240, "登录已过期，请重新登录", null);
                }
                byte[] image = filePart(r, "avatar");
                if (image == null || image.length == 0) {
                    return web(0, "请选择头像", null);
                }
                // The name is the user id, a dash, then the number of stored avatars plus one,
                // e.g. user 1001 with 2 avatars already stored gets 1001-3.jpg. Older files stay
                // stored, and the name always ends in .jpg whatever the bytes are.
                String file = user.get("id").getAsString() + "-" + (avatars.size() + 1) + ".jpg";
                avatars.put(file, image);
                user.addProperty("avatar", AVATAR_URL + file);
                JsonObject data = new JsonObject();
                data.addProperty("avatar", AVATAR_URL + file);
                return web(1, "头像上传成功", data);
            }
        });
        server.route("/avatars", r -> {
            // An unknown name gets an empty body, not an error.
            r.replyBody = avatars.getOrDefault(r.get("f", ""), new byte[0]);
            r.replyType = "image/jpeg";
            return null;
        });
        server.route("/index.php/Web/Api/getUserInfo", r -> {
            JsonObject user = r.user(store);
            if (user == null) {
                return web(-240, "登录已过期，请重新登录", null);
            }
            return web(1, "成功", profile(user));
        });
        // The portal session: the SDK session's token, as param huoshuid (or the cookie).
        server.route("/api/app/common_info", r -> {
            // The huoshuid parameter comes first, so the portal can pass the SDK token itself; the
            // session cookie is the fallback.
            JsonObject user = store.sessions.get(r.get("huoshuid", ""));
            if (user == null) {
                user = r.user(store);
            }
            if (user == null) {
                return StubServer.portal(-240, "请先登录", null);
            }
            JsonObject info = new JsonObject();
            // Only id and username are exposed here, unlike profile.
            info.addProperty("id", user.get("id").getAsString());
            info.addProperty("username", user.get("username").getAsString());
            return StubServer.portal(1, "成功", info);
        });
        // The games the user subscribed to (Home: "gameids") and the gift codes the user holds (Gifts).
        server.route("/api/app/member_subscribte_gift", r -> {
            synchronized (store) {
                JsonObject user = r.user(store);
                if (user == null) {
                    return StubServer.portal(-240, "请先登录", null);
                }
                StringBuilder gameIds = new StringBuilder();
                // Joins the subscribed game ids with commas, e.g. ["12","7"] gives "12,7"; no
                // subscriptions give an empty string.
                for (JsonElement id : array(user, "gameids")) {
                    gameIds.append(gameIds.length() > 0 ? "," : "").append(id.getAsString());
                }
                JsonArray gifts = new JsonArray();
                JsonArray all = new JsonArray();
                // The plain gifts and the mall's gifts are scanned together. Gifts.held gives the
                // code this user holds for a gift, or null, and only gifts with a code are listed.
                all.addAll(store.area("gifts").getAsJsonArray("list"));
                all.addAll(store.area("mall").getAsJsonArray("gifts"));
                for (JsonElement e : all) {
                    String code = Gifts.held(e.getAsJsonObject(), user);
                    if (code != null) {
                        JsonObject gift = new JsonObject();
                        gift.addProperty("giftid", e.getAsJsonObject().get("id").getAsString());
                        gift.addProperty("giftcode", code);
                        gifts.add(gift);
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("gameid", gameIds.toString());
                result.add("gift", gifts);
                return StubServer.portal(1, "成功", result);
            }
        });
    }

    /** Logs the user in: a new token, both the SDK's user_token (data b) and the HUOSHUID cookie. */
    static JsonObject startSession(Store store, Request r, JsonObject user, String message) {
        // A random UUID without dashes, 32 hex characters. It maps to the very user object, so
        // later edits to the user are seen through every one of its sessions.
        String token = UUID.randomUUID().toString().replace("-", "");
        store.sessions.put(token, user);
        r.setCookie("HUOSHUID", token);
        JsonObject data = new JsonObject();
        data.addProperty("a", user.get("id").getAsString());
        data.addProperty("b", token);
        return sdk(1, message, data);
    }

    /** A new user in the shared list, with the next id and the fields the app reads. */
    private static JsonObject newUser(Store store, String username, String password) {
        // The next id is one more than the highest existing id, and at least 1001, e.g. ids 1001
        // and 1005 give 1006. Ids are stored as strings and parsed, so an id that isn't a number
        // throws NumberFormatException.
        int id = 1000;
        for (JsonElement e : store.list("users")) {
            id = Math.max(id, Integer.parseInt(e.getAsJsonObject().get("id").getAsString()));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(id + 1));
        user.addProperty("username", username);
        user.addProperty("password", password);
        // Every profile field starts as an empty string, so readers that call
        // get(...).getAsString() never meet a missing field.
        for (String key : new String[]{"mobile", "nickname", "avatar", "gender", "qq", "slogan", "duobao_mysnatch"}) {
            user.addProperty(key, "");
        }
        user.addProperty("integral", "0");
        user.addProperty("remain", "0");
        // The invite code is INV plus the new id, e.g. INV1006.
        user.addProperty("my_code", "INV" + (id + 1));
        user.addProperty("invite_num", "0");
        // The user is added to the shared list only after all of its fields are set.
        store.list("users").add(user);
        return user;
    }

    private static void sendSms(JsonObject sms, String mobile) {
        // Six digits with leading zeros; the new code replaces any earlier one for this phone.
        sms.addProperty(mobile, String.format("%06d", random.nextInt(1000000)));
    }

    /** Whether the code is the one last sent to the phone; a right code is used up. */
    private static boolean useSms(JsonObject sms, String mobile, String code) {
        // A wrong code leaves the stored one in place, so the user can try again; only a right
        // code removes it.
        if (!sms.has(mobile) || !sms.get(mobile).getAsString().equals(code)) {
            return false;
        }
        sms.remove(mobile);
        return true;
    }

    /** What is wrong with newpwd / newpwd2, or null. */
    private static String newPassword(Request r) {
        // The length is checked before the match, so a short newpwd gets the length message even
        // when newpwd2 differs.
        if (r.get("newpwd", "").length() < 6) {
            return "密码必须大于6位";
        }
        if (!r.get("newpwd", "").equals(r.get("newpwd2", ""))) {
            return "二次密码输入不一致";
        }
        return null;
    }

    /** The bytes of the multipart body's file part with this name, or null. */
    private static byte[] filePart(Request r, String name) {
        // Without a boundary in the content type the body is not treated as multipart, and the
        // result is null.
        if (r.contentType == null || !r.contentType.contains("boundary=")) {
            return null;
        }
        // The boundary is everything after boundary=, with quotes removed and -- put in front,
        // e.g. multipart/form-data; boundary="xyz" gives --xyz.
        String boundary = "--" + r.contentType.substring(r.contentType.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps every byte to one char and back, so the file bytes come out unchanged.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int start = body.indexOf("name=\"" + name + "\"");
        if (start < 0) {
            return null;
        }
        // The content starts after the blank line that ends the part's headers, and ends before
        // the CRLF that comes before the next boundary.
        start = body.indexOf("\r\n\r\n", start) + 4;
        int end = body.indexOf("\r\n" + boundary, start);
        return body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /** The image code drawn as a PNG. */
    private static byte[] png(String code) {
        // An 80 by 30 white image with the code in dark gray, bold monospace, at x 12 on baseline
        // 22.
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
        g.drawString(code, 12, 22);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked as IllegalStateException.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The user whose field has the value, or null. */
    static JsonObject find(Store store, String field, String value) {
        // A linear scan in list order that returns the first match. Values are compared as
        // strings, and users without the field are skipped.
        for (JsonElement e : store.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** The user of an SDK post: its user_token, else the session cookie. */
    static JsonObject sdkUser(Store store, Request r) {
        // The user_token parameter comes first; the session cookie is the fallback.
        JsonObject user = store.sessions.get(r.get("user_token", ""));
        return user != null ? user : r.user(store);
    }

    /** A list the user object keeps (created empty on first use). */
    static JsonArray array(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    /**
     * Same create-on-first-use as array. The returned object is the one stored in parent, so
     * changes to it stay in the area.
     */
    private static JsonObject object(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonObject());
        }
        return parent.getAsJsonObject(name);
    }

    /**
     * Empty string for a missing field.
     */
    private static String text(JsonObject user, String field) {
        return user.has(field) ? user.get(field).getAsString() : "";
    }

    /** What the app may see of a user: all but the password and the lists kept for other replies. */
    static JsonObject profile(JsonObject user) {
        // Copies only primitive fields, so arrays and objects such as gameids are left out,
        // together with password and oauth.
        JsonObject copy = new JsonObject();
        for (String key : user.keySet()) {
            if (user.get(key).isJsonPrimitive() && !key.equals("password") && !key.equals("oauth")) {
                copy.add(key, user.get(key));
            }
        }
        return copy;
    }

    /** An SDK json post's reply: code, msg, data. */
    static JsonObject sdk(int code, String message, JsonElement data) {
        // data is left out entirely when null, not sent as JSON null.
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    /** An index.php/Web/Api reply: status, msg, data. */
    static JsonObject web(int status, String message, JsonElement data) {
        // As in sdk, but the result code goes under status instead of code.
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("msg", message);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }
}
