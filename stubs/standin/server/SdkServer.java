/*
 * Stand-in for the SDK's servers (the game's own servers can't be had): a small HTTP server on
 * 127.0.0.1 that answers the endpoints the SDK's jobs call from the data files beside it
 * (stubs/standin/server/data), and prints each request it gets as one line on standard output.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServer {
    private static final Gson gson = new Gson();
    private final HttpServer server;
    private final File dataDir;
    /**
     * A font of this machine, offered as each language's font when it is there.
     */
    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    /**
     * What each user answered to an agreement: "uid/agreement_id" to its version and operation.
     */
    private final Map<String, JsonObject> operations = new ConcurrentHashMap<>();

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
        String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
        System.out.println("server <- " + exchange.getRequestMethod() + " "
                + (host != null ? host : exchange.getRequestHeaders().getFirst("Host")) + exchange.getRequestURI()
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
        } else if (path.endsWith("/mdk/agreement/api/getAgreementInfos")) {
            reply = agreementInfos(query);
        } else if (path.endsWith("/mdk/agreement/api/operateAgreement")) {
            reply = operateAgreement(body);
        } else if (path.endsWith("/combo/granter/api/compareProtocolVersion")) {
            reply = compareProtocolVersion(query);
        } else if (path.endsWith("/combo/granter/api/getFont")) {
            reply = fonts(exchange.getRequestHeaders().getFirst("x-rpc-language"));
        } else if (path.endsWith("-version.json")) {
            reply = readData("lang_version.json").toString();
        } else if (path.startsWith("/fonts/") && FONT.getName().equals(path.substring(7)) && FONT.exists()) {
            send(exchange, 200, "font/ttf", Files.readAllBytes(FONT.toPath()));
            return;
        } else if (path.matches(".*/m\\d+-[\\w-]+\\.json") && languagePack(path).exists()) {
            // raw, as a static file
            reply = new String(Files.readAllBytes(languagePack(path).toPath()), StandardCharsets.UTF_8);
        } else {
            send(exchange, 404, envelope(-404, "no such endpoint " + path, null));
            return;
        }
        send(exchange, 200, reply);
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
     * The agreement of the game business a user is asked about, with the reason to show it: new
     * to the user, or a version above the one the user answered (operateAgreement).
     */
    private String agreementInfos(Map<String, String> query) throws IOException {
        JsonObject agreements = readData("agreement.json").getAsJsonObject();
        String bizKey = query.get("biz_key");
        if (isEmpty(query.get("uid")) || isEmpty(query.get("token"))) {
            return envelope(-1, "uid and token required", null);
        }
        if (bizKey == null || !agreements.has(bizKey)) {
            return envelope(-1, "unknown biz_key " + bizKey, null);
        }
        JsonObject info = agreements.getAsJsonObject(bizKey).deepCopy();
        JsonObject answered = operations.get(query.get("uid") + "/" + info.get("agreement_id").getAsInt());
        String reason = answered == null ? "NEW_AGREEMENT"
                : answered.get("version").getAsInt() < info.get("agreement_version").getAsInt() ? "AGREEMENT_UPDATE" : "";
        info.addProperty("show_dialog_reason", reason);
        info.addProperty("user_status", answered == null ? "UNREAD" : answered.get("operation").getAsString());
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonObject data = new JsonObject();
        data.add("infos", infos);
        return envelope(0, "OK", data);
    }

    /**
     * A user's ACCEPT or DENY of an agreement version, kept for agreementInfos.
     */
    private String operateAgreement(String body) {
        try {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            String operation = request.get("operation").getAsString();
            if (isEmpty(request.get("uid").getAsString()) || isEmpty(request.get("token").getAsString())) {
                return envelope(-1, "uid and token required", null);
            }
            if (!operation.equals("ACCEPT") && !operation.equals("DENY")) {
                return envelope(-1, "unknown operation " + operation, null);
            }
            JsonObject answered = new JsonObject();
            answered.addProperty("version", request.get("agreement_version").getAsInt());
            answered.addProperty("operation", operation);
            operations.put(request.get("uid").getAsString() + "/" + request.get("agreement_id").getAsInt(), answered);
            return envelope(0, "OK", null);
        } catch (RuntimeException e) {
            return envelope(-1, "bad request " + body, null);
        }
    }

    /**
     * The current user-agreement version, and whether the version the client holds differs.
     */
    private String compareProtocolVersion(Map<String, String> query) throws IOException {
        JsonObject protocol = readData("protocol.json").getAsJsonObject();
        long major;
        long minimum;
        try {
            major = Long.parseLong(query.get("major"));
            minimum = Long.parseLong(query.get("minimum"));
        } catch (NumberFormatException e) {
            return envelope(-1, "major and minimum must be numbers", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("modified", major != protocol.get("major").getAsLong() || minimum != protocol.get("minimum").getAsLong());
        protocol.addProperty("language", query.get("language"));
        data.add("protocol", protocol);
        return envelope(0, "OK", data);
    }

    /**
     * The fonts to download: this machine's font as the language's font, or none.
     */
    private String fonts(String language) throws IOException {
        JsonArray fonts = new JsonArray();
        if (FONT.exists() && !isEmpty(language)) {
            JsonObject font = new JsonObject();
            font.addProperty("font_id", "1");
            font.addProperty("name", language + ".ttf");
            font.addProperty("url", "http://127.0.0.1:" + port() + "/fonts/" + FONT.getName());
            font.addProperty("md5", md5(Files.readAllBytes(FONT.toPath())));
            fonts.add(font);
        }
        JsonObject data = new JsonObject();
        data.add("fonts", fonts);
        return envelope(0, "OK", data);
    }

    /**
     * The texts of a language (".../m<id>-<lang>.json"): the server holds the ones the SDK ships.
     */
    private static File languagePack(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return new File("src/main/assets/sdk/s", name.substring(name.indexOf('-') + 1));
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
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
        send(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
