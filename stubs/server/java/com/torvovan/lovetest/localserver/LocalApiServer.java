// Replacement for the app's HTTP API server (part B of libraries-and-api.md), run on this machine.
// Every "<name>.php" endpoint takes a POSTed JSON object and answers
// {"success":"1"|"0","message":"...","data":...}; GET /img/<name> serves the placeholder picture of
// an image the seed names (Store.url). State lives in memory (Store) and starts from
// resources/localserver/seed.json.
package com.torvovan.lovetest.localserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class LocalApiServer {

    /** System property the app reads its base URL from (RequestHelper.getBaseUrl). */
    public static final String URL_PROPERTY = "lovetest.api.url";

    private static String started;

    interface Endpoint {
        Reply call(JsonObject body) throws ApiError;
    }

    /** A refused request: answered with HTTP 200, success "0" and this message. */
    static class ApiError extends Exception {
        ApiError(String message) {
            super(message);
        }
    }

    /** What a successful endpoint hands back: the message and the "data" value (may be null). */
    static class Reply {
        final String message;
        final JsonElement data;

        Reply(String message, JsonElement data) {
            this.message = message;
            this.data = data;
        }
    }

    private final HttpServer http;
    private final Store store;
    private final Map<String, Endpoint> routes = new HashMap<>();

    private LocalApiServer() throws IOException {
        InetAddress loopback = InetAddress.getByName("localhost");
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        String base = "http://localhost:" + http.getAddress().getPort() + "/";
        store = new Store(base, readSeed());
        store.register(routes);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "local-api");
            t.setDaemon(true);
            return t;
        }));
    }

    /**
     * Starts the server once per class loader on a free loopback port, points lovetest.api.url at
     * it and returns that base URL ("http://localhost:N/").
     */
    public static synchronized String startOnce() {
        if (started == null) {
            try {
                LocalApiServer server = new LocalApiServer();
                // The dispatcher thread takes the daemon flag of the thread that starts it, so a
                // test JVM can still exit while the server runs.
                Thread starter = new Thread(server.http::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                started = server.store.base;
            } catch (IOException e) {
                throw new IllegalStateException("local API server could not start", e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
        System.setProperty(URL_PROPERTY, started);
        return started;
    }

    private static JsonObject readSeed() throws IOException {
        try (InputStream in = LocalApiServer.class.getResourceAsStream("/localserver/seed.json")) {
            if (in == null) throw new IOException("localserver/seed.json is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] image = store.images.get(path);
            Endpoint endpoint = path.endsWith(".php") ? routes.get(path.substring(1, path.length() - 4)) : null;
            if (image != null) {
                send(exchange, 200, "image/png", image);
            } else if (endpoint == null) {
                reply(exchange, 404, false, "Unknown path " + path, null);
            } else {
                JsonObject body = JsonParser.parseString(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                try {
                    Reply r;
                    synchronized (store) {
                        r = endpoint.call(body);
                    }
                    reply(exchange, 200, true, r.message, r.data);
                } catch (ApiError e) {
                    reply(exchange, 200, false, e.getMessage(), null);
                }
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, false, "Server error: " + e, null);
        } finally {
            exchange.close();
        }
    }

    private static void reply(HttpExchange exchange, int status, boolean success, String message,
                              JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("success", success ? "1" : "0");
        envelope.addProperty("message", message);
        if (data != null) envelope.add("data", data);
        send(exchange, status, "application/json; charset=UTF-8",
                envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The claims of an app token "lt.<base64url JSON>", or null when it is not one or has no uid. */
    static JsonObject claims(String token) {
        if (token == null || !token.startsWith("lt.")) return null;
        try {
            String json = new String(Base64.getUrlDecoder().decode(token.substring(3)), StandardCharsets.UTF_8);
            JsonObject claims = JsonParser.parseString(json).getAsJsonObject();
            JsonElement uid = claims.get("uid");
            return uid != null && uid.isJsonPrimitive() && !uid.getAsString().isEmpty() ? claims : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            file.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(file, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                    .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
            chunk(file, "IDAT", pixels.toByteArray());
            chunk(file, "IEND", new byte[0]);
            return file.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream file, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        file.write(ByteBuffer.allocate(4).putInt(data.length).array());
        file.write(name);
        file.write(data);
        file.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
