/*
 * Stands in for the app's own server (tokens, shared events and the mailing list), which can't be
 * had here. It keeps what it is sent in memory and answers from that.
 *
 * POST /oauth/token          Authorization: Basic base64(client id:secret), body
 *                            {"grant_type":"client_credentials"}
 *   200 {"access_token":"<random>"}; 401 for other credentials, 400 for another grant type.
 * Every /api/ request needs Authorization: Bearer <a token this server issued>, else 401.
 * POST /api/events           body: the event JSON ({"event":{...}})
 *   200 {"id":N}, N counting from 1; the body is kept (events()).
 * POST /api/subscriptions    body {"email":"..."}: subscribes the email, 204.
 * DELETE /api/subscriptions  body {"email":"..."}: cancels the email's subscription, 204.
 * GET /api/subscriptions?email=...
 *   200 {"subscribed":true|false}.
 * A missing email or a body that is not a JSON object gives 400; another method gives 405.
 */
package stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShiftServer {
    /** The client credentials the app is built with (Networking's Basic header). */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Set<String> tokens = new HashSet<String>();
    private final List<JsonObject> events = new ArrayList<JsonObject>();
    private final Set<String> subscriptions = new HashSet<String>();

    private ShiftServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oauth/token", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestMethod().equals("POST")) {
                    send(exchange, 405, "{\"error\":\"method_not_allowed\"}");
                    return;
                }
                if (!validClient(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, "{\"error\":\"invalid_client\"}");
                    return;
                }
                JsonObject body = jsonBody(exchange);
                if (body == null || !body.has("grant_type") || !body.get("grant_type").isJsonPrimitive()
                        || !body.get("grant_type").getAsString().equals("client_credentials")) {
                    send(exchange, 400, "{\"error\":\"unsupported_grant_type\"}");
                    return;
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("access_token", issueToken());
                send(exchange, 200, answer.toString());
            }
        });
        server.createContext("/api/events", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!authorized(exchange)) {
                    send(exchange, 401, "{\"error\":\"invalid_token\"}");
                    return;
                }
                if (!exchange.getRequestMethod().equals("POST")) {
                    send(exchange, 405, "{\"error\":\"method_not_allowed\"}");
                    return;
                }
                JsonObject event = jsonBody(exchange);
                if (event == null) {
                    send(exchange, 400, "{\"error\":\"a JSON object is required\"}");
                    return;
                }
                int id;
                synchronized (events) {
                    events.add(event);
                    id = events.size();
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("id", id);
                send(exchange, 200, answer.toString());
            }
        });
        server.createContext("/api/subscriptions", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!authorized(exchange)) {
                    send(exchange, 401, "{\"error\":\"invalid_token\"}");
                    return;
                }
                String method = exchange.getRequestMethod();
                String email;
                if (method.equals("GET")) {
                    email = query(exchange).get("email");
                } else if (method.equals("POST") || method.equals("DELETE")) {
                    JsonObject body = jsonBody(exchange);
                    email = body != null && body.has("email") && body.get("email").isJsonPrimitive()
                            ? body.get("email").getAsString() : null;
                } else {
                    send(exchange, 405, "{\"error\":\"method_not_allowed\"}");
                    return;
                }
                if (email == null || email.isEmpty()) {
                    send(exchange, 400, "{\"error\":\"email is required\"}");
                    return;
                }
                if (method.equals("GET")) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("subscribed", isSubscribed(email));
                    send(exchange, 200, answer.toString());
                    return;
                }
                synchronized (subscriptions) {
                    if (method.equals("POST")) {
                        subscriptions.add(email);
                    } else {
                        subscriptions.remove(email);
                    }
                }
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public static ShiftServer start(int port) {
        try {
            return new ShiftServer(port);
        } catch (IOException e) {
            throw new RuntimeException("shift server could not start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The event bodies received so far, oldest first. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<JsonObject>(events);
        }
    }

    public boolean isSubscribed(String email) {
        synchronized (subscriptions) {
            return subscriptions.contains(email);
        }
    }

    /** Forgets every token issued, so a token the app has stored gets 401 from now on. */
    public void revokeTokens() {
        synchronized (tokens) {
            tokens.clear();
        }
    }

    private String issueToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        synchronized (tokens) {
            tokens.add(token.toString());
        }
        return token.toString();
    }

    private static boolean validClient(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        String credentials;
        try {
            credentials = new String(java.util.Base64.getDecoder().decode(
                    authorization.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = credentials.indexOf(':');
        return colon >= 0
                && credentials.substring(0, colon).equals(CLIENT_ID)
                && credentials.substring(colon + 1).equals(CLIENT_SECRET);
    }

    private boolean authorized(HttpExchange exchange) {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            return false;
        }
        synchronized (tokens) {
            return tokens.contains(authorization.substring("Bearer ".length()).trim());
        }
    }

    /** The request body as a JSON object, or null when it is empty or not a JSON object. */
    private static JsonObject jsonBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        in.close();
        try {
            JsonElement element = JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> result = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return result;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return result;
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
