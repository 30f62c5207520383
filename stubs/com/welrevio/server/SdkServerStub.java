// Stand-in for the welrevio SDK server (the game's own server, not part of this app): a plain JDK HTTP
// server on 127.0.0.1 serving the paths the SDK posts to. It checks the Authorization signature the SDK
// builds (SGHttpRequest: Base64 HMAC-SHA256 of path + timestamp + nonce + body, keyed by the app secret),
// keeps the orders it created in memory, and never reports an order as paid: no store here confirms one.
package com.welrevio.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SdkServerStub {

    /** Order states as the SDK reads them: 1 created, 2 failed; 3 and up would mean paid. */
    private static final int CREATED = 1;
    private static final int FAILED = 2;

    private static final Pattern PAIR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final Gson gson = new Gson();
    private final String secret;
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> submitted = new HashMap<>();
    private int nextOrder = 1;

    private SdkServerStub(String secret) {
        this.secret = secret;
    }

    /**
     * Starts a server on a free port of 127.0.0.1 that accepts requests signed with secret, and
     * returns its base URL (e.g. "http://127.0.0.1:40123"), the SDK's server URL. Its threads are
     * daemons, so it ends with the program.
     */
    public static String start(String secret) throws Exception {
        SdkServerStub stub = new SdkServerStub(secret);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", stub::handle);
        // The dispatcher thread inherits daemon status from the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        starter.join();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Requests are handled one at a time on the dispatcher thread.
    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("[server] " + ex.getRequestMethod() + " " + path + " " + body);
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, error(405, "POST only"));
                return;
            }
            if (!signatureOk(ex.getRequestHeaders().getFirst("Authorization"), path, body)) {
                reply(ex, 401, error(401, "bad signature"));
                return;
            }
            Map<String, Object> req = gson.fromJson(body, Map.class);
            if (req == null) {
                req = new HashMap<>();
            }
            if (path.equals("/auth/user/verify")) {
                reply(ex, 200, gson.toJson(verifyUser(req)));
                return;
            }
            String token = ex.getRequestHeaders().getFirst("X-User-Token");
            if (token == null || token.isEmpty()) {
                reply(ex, 401, error(401, "no user token"));
                return;
            }
            Object answer;
            switch (path) {
                case "/iap/user/create":
                    answer = createOrder(token, req);
                    break;
                case "/iap/user/verify":
                    answer = verifyOrder(token, req);
                    break;
                case "/iap/user/update_status":
                    answer = updateStatus(token, req);
                    break;
                case "/iap/user/get_pending":
                    answer = pending(token);
                    break;
                case "/iap/user/query":
                    answer = query(token, req);
                    break;
                case "/iap/v1/adjust_info/submit":
                case "/iap/v1/firebase_info/submit":
                    submitted.computeIfAbsent(token, k -> new HashMap<>()).put(path, req);
                    answer = Map.of("code", 0);
                    break;
                default:
                    reply(ex, 404, error(404, "no such path: " + path));
                    return;
            }
            if (answer == null) {
                reply(ex, 404, error(404, "no such order: " + req.get("order_id")));
                return;
            }
            reply(ex, 200, gson.toJson(answer));
        } catch (Exception e) {
            reply(ex, 400, error(400, e.toString()));
        }
    }

    /** The open id is a hash of the channel and the token: the same pair always gets the same id. */
    private Map<String, Object> verifyUser(Map<String, Object> req) throws Exception {
        String channel = String.valueOf(req.get("channel"));
        String token = String.valueOf(req.get("param"));
        String hex = hex(MessageDigest.getInstance("SHA-256")
                .digest((channel + ":" + token).getBytes(StandardCharsets.UTF_8)));
        Map<String, Object> res = new HashMap<>();
        res.put("open_id", channel + "_" + hex.substring(0, 24));
        res.put("union_id", hex.substring(0, 24));
        return res;
    }

    private Map<String, Object> createOrder(String token, Map<String, Object> req) {
        String orderId = "SO" + (100000 + nextOrder++);
        Map<String, Object> order = new HashMap<>();
        order.put("order_id", orderId);
        order.put("channel", req.get("pay_channel"));
        order.put("product_id", req.get("product_id"));
        order.put("platform_product", req.get("product_id"));
        order.put("extra", req.get("extra"));
        order.put("state", CREATED);
        order.put("expired_at", System.currentTimeMillis() / 1000 + 3600);
        order.put("user", token);
        orders.put(orderId, order);

        Map<String, Object> res = new HashMap<>();
        res.put("order_id", orderId);
        res.put("additional", req.get("additional"));
        res.put("expire_at", order.get("expired_at"));
        return res;
    }

    /** The receipt is kept, but no store confirms it here, so the order keeps its state. */
    private Map<String, Object> verifyOrder(String token, Map<String, Object> req) {
        Map<String, Object> order = find(token, req);
        if (order == null) {
            return null;
        }
        order.put("additional", req.get("additional"));
        return Map.of("order_id", order.get("order_id"), "state", order.get("state"));
    }

    /** Only a created order can be marked failed; any other request leaves the state as it is. */
    private Map<String, Object> updateStatus(String token, Map<String, Object> req) {
        Map<String, Object> order = find(token, req);
        if (order == null) {
            return null;
        }
        Object state = req.get("state");
        if (state instanceof Number && ((Number) state).intValue() == FAILED
                && order.get("state").equals(CREATED)) {
            order.put("state", FAILED);
        }
        return Map.of("order_id", order.get("order_id"), "state", order.get("state"));
    }

    private Map<String, Object> pending(String token) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> order : orders.values()) {
            if (order.get("user").equals(token) && order.get("state").equals(CREATED)) {
                list.add(view(order));
            }
        }
        return Map.of("orders", list);
    }

    /** An unknown order answers an empty object (order is null for the SDK). */
    private Map<String, Object> query(String token, Map<String, Object> req) {
        Map<String, Object> order = find(token, req);
        return order == null ? Map.of() : Map.of("order", view(order));
    }

    private Map<String, Object> find(String token, Map<String, Object> req) {
        Map<String, Object> order = orders.get(String.valueOf(req.get("order_id")));
        return order != null && order.get("user").equals(token) ? order : null;
    }

    private Map<String, Object> view(Map<String, Object> order) {
        Map<String, Object> copy = new HashMap<>(order);
        copy.remove("user");
        return copy;
    }

    /** The same rule the SDK signs with, checked with the secret this server was started with. */
    private boolean signatureOk(String authorization, String path, String body) throws Exception {
        if (authorization == null) {
            return false;
        }
        Map<String, String> fields = new HashMap<>();
        Matcher m = PAIR.matcher(authorization);
        while (m.find()) {
            fields.put(m.group(1), m.group(2));
        }
        String signature = fields.get("signature");
        if (signature == null || fields.get("timestamp") == null || fields.get("nonce") == null) {
            return false;
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] expected = mac.doFinal((path + fields.get("timestamp") + fields.get("nonce") + body)
                .getBytes(StandardCharsets.UTF_8));
        return MessageDigest.isEqual(Base64.getEncoder().encodeToString(expected).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
    }

    private String error(int code, String msg) {
        return gson.toJson(Map.of("code", code, "msg", msg));
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
