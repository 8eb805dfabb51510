/*
 * Stand-in for the SDK's servers (the game's own servers can't be had): a small HTTP server on
 * 127.0.0.1 that answers the endpoints the SDK's jobs call from the data files beside it
 * (stubs/standin/server/data), and prints each request it gets as one line on standard output.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SdkServer {
    private static final Gson gson = new Gson();
    private final HttpServer server;
    private final File dataDir;

    private SdkServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts on a free port with the data files under stubs/standin/server/data.
     */
    public static SdkServer start() throws IOException {
        return new SdkServer(new File("stubs/standin/server/data"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        System.out.println("server <- " + exchange.getRequestMethod() + " "
                + exchange.getRequestHeaders().getFirst("X-Original-Host") + exchange.getRequestURI()
                + (body.isEmpty() ? "" : " " + body));
        String reply;
        if (path.endsWith("/combo/box/api/config/sdk/combo")) {
            reply = clientConfig(query.get("biz_key"));
        } else if (path.endsWith("/combo/box/api/config/sw/precache")) {
            reply = precache(query.get("biz"), query.get("client"));
        } else if (path.endsWith("/sdk/kibana/upload")) {
            reply = isJsonArray(body) ? envelope(0, "OK", null) : envelope(-1, "body is not a JSON array", null);
        } else if (path.endsWith("/dataUpload") || path.endsWith("/sdk/game/report")) {
            reply = signedUpload(exchange, body);
        } else {
            send(exchange, 404, envelope(-404, "no such endpoint " + path, null));
            return;
        }
        send(exchange, 200, reply);
    }

    /**
     * The client config of the game business the request names.
     */
    private String clientConfig(String bizKey) throws IOException {
        JsonObject configs = readData("client_config.json").getAsJsonObject();
        if (bizKey == null || !configs.has(bizKey)) {
            return envelope(-1, "unknown biz_key " + bizKey, null);
        }
        return envelope(0, "OK", configs.get(bizKey));
    }

    /**
     * The web pages' precache switch and page of the game business the request names, for an
     * Android client (2).
     */
    private String precache(String biz, String client) throws IOException {
        JsonObject configs = readData("precache.json").getAsJsonObject();
        if (!"2".equals(client)) {
            return envelope(-1, "unknown client " + client, null);
        }
        if (biz == null || !configs.has(biz)) {
            return envelope(-1, "unknown biz " + biz, null);
        }
        JsonObject data = new JsonObject();
        data.add("vals", configs.get(biz));
        return envelope(0, "OK", data);
    }

    /**
     * The analytics and game-event uploads: signed (Authorization, CONTENT-MD5, DATE) JSON arrays,
     * answered with a plain code.
     */
    private static String signedUpload(HttpExchange exchange, String body) {
        Map<String, Object> map = new HashMap<>();
        for (String header : new String[]{"Authorization", "CONTENT-MD5", "DATE"}) {
            if (exchange.getRequestHeaders().getFirst(header) == null) {
                map.put("code", -2);
                map.put("message", "no " + header + " header");
                return gson.toJson(map);
            }
        }
        boolean array = isJsonArray(body);
        map.put("code", array ? 0 : -1);
        if (!array) map.put("message", "body is not a JSON array");
        return gson.toJson(map);
    }

    private JsonElement readData(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private static boolean isJsonArray(String body) {
        try {
            return JsonParser.parseString(body).isJsonArray();
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String envelope(int retcode, String message, JsonElement data) {
        Map<String, Object> map = new HashMap<>();
        map.put("retcode", retcode);
        map.put("message", message);
        map.put("data", data);
        return gson.toJson(map);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String reply) throws IOException {
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
