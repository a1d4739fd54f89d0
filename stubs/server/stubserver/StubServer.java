/*
 * Stand-in for the two servers the app calls, which can't be had here: the game portal (ApiUrls.HOST: /api/...,
 * /fapp/dlstat, /member/invite) and the SDK server (ApiUrls.SDK_BASE_URL: /sdk/..., /index.php/Web/...). One small
 * HTTP server on the JDK's com.sun.net.httpserver answers both, on 127.0.0.1 and port 80 unless the system properties
 * "stub.host" and "stub.port" say otherwise; stubs/hosts points the servers' host names at it. Its state lives in memory, seeded from
 * stubs/data.json; every reply is computed from the request and that state. A test can have the next requests to a
 * path fail (failNext), as a server in trouble answers.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;

public final class StubServer {

    private static StubServer running;

    private final HttpServer server;
    final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    /** Paths whose next requests fail: for each, in turn, the status and the body (null: none) to answer it with. */
    private final Map<String, Queue<Object[]>> failures = new ConcurrentHashMap<>();

    interface Route {
        JsonElement answer(Request request) throws IOException;
    }

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress(System.getProperty("stub.host", "127.0.0.1"), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        MainScreen.register(this);
        Home.register(this);
        Browse.register(this);
        Gifts.register(this);
        Mall.register(this);
        Account.register(this);
        Points.register(this);
        Messages.register(this);
        Downloads.register(this);
        server.start();
    }

    /** Starts the server once per JVM (port from "stub.port", 80 by default) and returns it. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            running = new StubServer(Integer.getInteger("stub.port", 80), Store.load());
        }
        return running;
    }

    /** For tests: one area's state (main, home, ...) as the running server keeps it now. */
    public static JsonObject area(String name) {
        return running.store.area(name);
    }

    /**
     * For tests: the next request to the url's path (after those that earlier calls fail) is answered with this status
     * and body (null: no body), as a failing server does.
     */
    public static void failNext(String url, int status, String body) {
        running.failures.computeIfAbsent(URI.create(url).getPath(), path -> new ConcurrentLinkedQueue<>())
                .add(new Object[] {status, body});
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server listening on " + System.getProperty("stub.host", "127.0.0.1") + ":" + Integer.getInteger("stub.port", 80));
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The route registered for a path so far (an area registered later may hand some requests on to it). */
    Route route(String path) {
        return routes.get(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange, readAll(exchange.getRequestBody()));
            Route route = routes.get(path);
            Object[] failure = failures.containsKey(path) ? failures.get(path).poll() : null;
            if (failure != null) {
                code = (Integer) failure[0];
                body = failure[1] == null ? null : ((String) failure[1]).getBytes(StandardCharsets.UTF_8);
            } else if (route != null) {
                JsonElement answer = route.answer(request);
                body = request.replyBody != null ? request.replyBody : answer.toString().getBytes(StandardCharsets.UTF_8);
                type = request.replyType != null ? request.replyType : type;
                for (String cookie : request.replyCookies) {
                    exchange.getResponseHeaders().add("Set-Cookie", cookie);
                }
            } else if (path.startsWith("/files/") && store.fileSize(path) >= 0) {
                body = store.fileBytes(path);
                type = "application/vnd.android.package-archive";
            } else {
                code = 404;
                body = ("no route " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The portal's reply: _Status, _Message, _RESULT. */
    static JsonObject portal(int status, String message, JsonElement result) {
        JsonObject reply = new JsonObject();
        reply.addProperty("_Status", status);
        reply.addProperty("_Message", message);
        if (result != null) {
            reply.add("_RESULT", result);
        }
        return reply;
    }
}
