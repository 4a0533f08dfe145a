/*
 * Stand-in for the game's servers: one plain HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver,
 * port chosen by the system) that answers the endpoints the SDK calls, from in-memory state. The
 * SDK's HTTP client sends every request here when the system property sdk.server names it
 * (start() sets it); the host a request was meant for arrives in X-Forwarded-Host.
 *
 * Each area adds its endpoints in a file of its own in this package, e.g.
 *
 *     final class AccountEndpoints {
 *         static void register() {
 *             GameServer.route("POST", "/public/guest_user_login_igg", AccountEndpoints::guestLogin);
 *         }
 *         private static GameServer.Response guestLogin(GameServer.Request request) { ... }
 *     }
 *
 * and one line in registerEndpoints() below. Every GET answered 200 carries ETag and X-ETag (MD5
 * of the body); a request whose If-None-Match matches gets 304, one whose X-If-None-Match matches
 * gets 200 with X-Status: 304 and no body.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GameServer {

    private static final List<Route> routes = new CopyOnWriteArrayList<>();
    private static final Map<String, Object> state = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String baseUrl;

    private GameServer() {
    }

    /**
     * Starts the server once per process, registers the endpoints, points the SDK at it (system
     * property sdk.server) and returns its base URL, "http://127.0.0.1:PORT".
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
            server.createContext("/", GameServer::dispatch);
            server.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "GameServer");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            registerEndpoints();
        }
        System.setProperty("sdk.server", baseUrl);
        return baseUrl;
    }

    /**
     * One line per area.
     */
    private static void registerEndpoints() {
        ModuleEndpoints.register();
        GatewayAccountEndpoints.register();
        AccountEndpoints.register();
        EventEndpoints.register();
        PushEndpoints.register();
        AppConfigEndpoints.register();
        PaymentEndpoints.register();
        GeneralPaymentEndpoints.register();
        MyCardEndpoints.register();
        HelpDeskEndpoints.register();
        FriendsEndpoints.register();
    }

    public static synchronized String baseUrl() {
        return baseUrl;
    }

    /**
     * The server's in-memory state, shared by the endpoints (key by area, e.g. "account.binds").
     */
    public static Map<String, Object> state() {
        return state;
    }

    /**
     * Adds an endpoint. method: "GET", "POST"... or null for any. pathPattern: the path, where
     * {name} matches the text up to the next '/' and is handed over as a path parameter, e.g.
     * "/appconf/{gameId}/{name}.json". The first endpoint that matches answers.
     */
    public static void route(String method, String pathPattern, Handler handler) {
        routes.add(new Route(method, pathPattern, handler));
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /**
     * One request as the endpoint sees it.
     */
    public static final class Request {
        public final String method;
        public final String path;
        /** Values of the {name} parts of the path pattern. */
        public final Map<String, String> pathParams;
        /** Decoded query parameters. */
        public final Map<String, String> query;
        /** Query parameters, then the fields of a form body or the top-level fields of a JSON body. */
        public final Map<String, String> params;
        /** Header names in lower case, first value of each. */
        public final Map<String, String> headers;
        public final String body;
        /** The client's IP address. */
        public final String remoteAddress;

        Request(String method, String path, Map<String, String> pathParams, Map<String, String> query,
                Map<String, String> params, Map<String, String> headers, String body, String remoteAddress) {
            this.method = method;
            this.path = path;
            this.pathParams = pathParams;
            this.query = query;
            this.params = params;
            this.headers = headers;
            this.body = body;
            this.remoteAddress = remoteAddress;
        }

        /**
         * A path parameter, else a query or body parameter; null when absent.
         */
        public String param(String name) {
            String value = pathParams.get(name);
            return value != null ? value : params.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        /**
         * The body as a JSON object; an empty object when the body is not one.
         */
        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }

    /**
     * The answer of an endpoint: status, headers, body.
     */
    public static final class Response {
        int status;
        final Map<String, String> headers = new LinkedHashMap<>();
        String body;

        private Response(int status, String contentType, String body) {
            this.status = status;
            this.body = body == null ? "" : body;
            headers.put("Content-Type", contentType);
        }

        /**
         * 200 with a JSON body (a JSONObject, JSONArray or JSON text).
         */
        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", String.valueOf(json));
        }

        public static Response text(int status, String body) {
            return new Response(status, "text/plain; charset=utf-8", body);
        }

        public Response status(int status) {
            this.status = status;
            return this;
        }

        public Response header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String pathPattern, Handler handler) {
            this.method = method;
            this.handler = handler;
            StringBuilder regex = new StringBuilder();
            Matcher m = Pattern.compile("\\{(\\w+)\\}").matcher(pathPattern);
            int last = 0;
            while (m.find()) {
                regex.append(Pattern.quote(pathPattern.substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            regex.append(Pattern.quote(pathPattern.substring(last)));
            this.pattern = Pattern.compile(regex.toString());
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.text(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : response.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        byte[] bytes = response.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(response.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        }
        exchange.close();
    }

    private static Response answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if ((route.method != null && !route.method.equalsIgnoreCase(method)) || !m.matches()) {
                continue;
            }
            Map<String, String> pathParams = new HashMap<>();
            for (int i = 0; i < route.names.size(); i++) {
                pathParams.put(route.names.get(i), decode(m.group(i + 1)));
            }
            Request request = read(exchange, method, decode(path), pathParams);
            Response response = route.handler.handle(request);
            if ("GET".equalsIgnoreCase(method) && response.status == 200) {
                conditional(request, response);
            }
            return response;
        }
        System.err.println("GameServer: no endpoint for " + method + " " + path);
        return Response.text(404, "no endpoint for " + method + " " + path);
    }

    private static Request read(HttpExchange exchange, String method, String path, Map<String, String> pathParams)
            throws Exception {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            body = out.toString("UTF-8");
        }
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> params = new LinkedHashMap<>(query);
        String contentType = headers.getOrDefault("content-type", "");
        if (contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseForm(body));
        } else if (contentType.startsWith("application/json") && body.trim().startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, String.valueOf(json.get(key)));
            }
        }
        return new Request(method, path, Collections.unmodifiableMap(pathParams), Collections.unmodifiableMap(query),
                Collections.unmodifiableMap(params), Collections.unmodifiableMap(headers), body,
                exchange.getRemoteAddress().getAddress().getHostAddress());
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                values.put(decode(pair), "");
            } else {
                values.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return values;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Conditional GET: tags the body, and answers "not modified" when the client already has it.
     */
    private static void conditional(Request request, Response response) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(response.body.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        String eTag = hex.append('"').toString();
        response.header("ETag", eTag).header("X-ETag", eTag);
        if (eTag.equals(request.header("If-None-Match"))) {
            response.status = 304;
            response.body = "";
        } else if (eTag.equals(request.header("X-If-None-Match"))) {
            response.header("X-Status", "304");
            response.body = "";
        }
    }
}
