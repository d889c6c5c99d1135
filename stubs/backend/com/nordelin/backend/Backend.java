/*
 * Replacement of the app's REST backend, for this machine only: a small in-memory HTTP server (the JDK's
 * com.sun.net.httpserver and Gson) written from the app's callers in network/ApiService. It computes every
 * answer from what it has stored; nothing is canned. Started in-process by the tests and the start, or alone:
 *   java -cp target/classes:target/test-classes:<gson.jar> com.nordelin.backend.Backend PORT
 * The areas (users, articles, dealers and shops, chat, forum, S3) add their routes in their own classes.
 */
package com.nordelin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** Answers a request: the returned object goes out as JSON with 200 (a byte[] as it is). */
    public interface Handler {
        Object handle(Call call) throws ApiError;
    }

    /** A refusal: the status and the message of the error body ({"message": ...}). */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request, with its path groups, query, body and the signed-in caller (null without a valid token). */
    public static class Call {
        public final String method;
        public final String path;
        public final Matcher params;
        public final Map<String, String> query;
        public final byte[] body;
        public final Users.Account caller;
        /** The access token the caller sent. */
        public final String token;

        Call(String method, String path, Matcher params, Map<String, String> query, byte[] body, Users.Account caller,
             String token) {
            this.token = token;
            this.method = method;
            this.path = path;
            this.params = params;
            this.query = query;
            this.body = body;
            this.caller = caller;
        }

        public String param(int group) {
            return params.group(group);
        }

        public long longParam(int group) {
            return Long.parseLong(params.group(group));
        }

        public Integer intQuery(String name, Integer otherwise) {
            String value = query.get(name);
            return value == null || value.isEmpty() ? otherwise : Integer.valueOf(value);
        }

        public <T> T body(Type type) throws ApiError {
            T value = GSON.fromJson(new String(body, StandardCharsets.UTF_8), type);
            if (value == null) {
                throw new ApiError(400, "Missing request body");
            }
            return value;
        }

        /** The signed-in caller, or 401. */
        public Users.Account account() throws ApiError {
            if (caller == null) {
                throw new ApiError(401, "Not signed in");
            }
            return caller;
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();
    static final Path DATA = findData();

    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();
    public final Users users;
    public final Articles articles;
    public final Companies companies;
    public final Chats chats;
    public final Forums forums;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::serve);
        users = new Users(this);
        articles = new Articles(this);
        companies = new Companies(this);
        chats = new Chats(this);
        forums = new Forums(this);
        server.start();
    }

    public static Backend start() throws IOException {
        return new Backend(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL the app's Constants.BASE_URL points at (ends with a slash). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /**
     * Points the JVM's plain-HTTP proxy at this server, so the app's calls to outside services (ip-api) come
     * here with their absolute URL; calls to 127.0.0.1 stay direct (http.nonProxyHosts).
     */
    public void proxyOutsideServices() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    /**
     * Starts the S3 replacement (once per class loader; see S3) and points the AWS SDK's endpoint and this JVM's
     * TLS trust at it.
     */
    public S3 startS3() throws IOException {
        return S3.start();
    }

    /** Adds a route; the pattern is a regular expression over the whole path, without the leading slash. */
    public void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pattern), handler));
    }

    /** Server log: what a real backend would mail or push is printed here. */
    public static void log(String message) {
        System.out.println("[backend] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceFirst("^/+", "");
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            Users.Account caller = token != null ? users.byToken(token) : null;
            Object result;
            int status = 200;
            try {
                result = dispatch(method, URLDecoder.decode(path, StandardCharsets.UTF_8.name()), query, body, caller,
                        token);
            } catch (ApiError e) {
                JsonObject error = new JsonObject();
                error.addProperty("message", e.getMessage());
                result = error;
                status = e.code;
            }
            byte[] out;
            if (result instanceof byte[]) {
                out = (byte[]) result;
                exchange.getResponseHeaders().set("Content-Type", path.endsWith(".json") ? "application/json" : "application/octet-stream");
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private Object dispatch(String method, String path, Map<String, String> query, byte[] body, Users.Account caller,
                            String token) throws ApiError {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.pattern.matcher(path);
            if (matcher.matches()) {
                pathKnown = true;
                if (route.method.equals(method)) {
                    synchronized (this) {
                        return route.handler.handle(new Call(method, path, matcher, query, body, caller, token));
                    }
                }
            }
        }
        if (!pathKnown && method.equals("GET")) {
            Path file = DATA.resolve(path).normalize();
            if (file.startsWith(DATA) && Files.isRegularFile(file)) {
                try {
                    return Files.readAllBytes(file);
                } catch (IOException e) {
                    throw new ApiError(500, e.getMessage());
                }
            }
        }
        throw new ApiError(pathKnown ? 405 : 404, "Not found: " + method + " " + path);
    }

    /** A request body's whole number, or null where it is absent or null. */
    static Integer integer(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsInt();
    }

    /** A request body's flag; absent or null is false. */
    static boolean flag(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) {
            return query;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return query;
    }

    /** The static data files: stubs/backend/data, found from the working directory (the project's root). */
    private static Path findData() {
        Path path = Paths.get("stubs", "backend", "data").toAbsolutePath();
        return Files.isDirectory(path) ? path : Paths.get(System.getProperty("nordelin.backend.data", "data")).toAbsolutePath();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        log("listening on " + backend.url());
    }
}
