/* Part of the stand-in server (see StubServer): one request's parameters, from the query, a form body or a JSON body. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Request {

    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, String> cookies = new HashMap<>();
    /** Cookies the reply sets (Set-Cookie), added by a route. */
    final List<String> replyCookies = new ArrayList<>();
    /** The raw body and its Content-Type (a multipart body is left to the route). */
    final byte[] body;
    final String contentType;
    /** A reply that is not JSON (an image), set by a route instead of its answer. */
    byte[] replyBody;
    String replyType;

    Request(HttpExchange exchange, byte[] body) throws UnsupportedEncodingException {
        path = exchange.getRequestURI().getPath();
        this.body = body;
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        parseForm(exchange.getRequestURI().getRawQuery());
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
        } else if (contentType == null || !contentType.startsWith("multipart/")) {
            parseForm(text);
        }
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        }
    }

    private void parseForm(String form) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    String get(String key, String fallback) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? fallback : value;
    }

    int getInt(String key, int fallback) {
        try {
            return Integer.parseInt(get(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Makes the reply set the cookie. */
    void setCookie(String name, String value) {
        replyCookies.add(name + "=" + value + "; Path=/");
    }

    /** The logged-in user that the session cookie names, or null. */
    JsonObject user(Store store) {
        String token = cookies.get("HUOSHUID");
        return token == null ? null : store.sessions.get(token);
    }
}
