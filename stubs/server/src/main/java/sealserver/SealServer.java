package sealserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the seal server, which can't be had here: a small HTTP program that keeps its
 * data in memory, and answers in the envelope that the app's OkHttpUtil reads ({returnCode,
 * returnMsg, returnData}). Each area of the app has its own class of routes and its own seed file.
 *
 * Start: java sealserver.SealServer [port]   (8090 by default)
 */
public class SealServer {

    /** A route's answer: its returnData, or an ApiError for another returnCode. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** An answer with a returnCode other than 200. */
    public static class ApiError extends Exception {
        final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its path parameters, query, headers and body. */
    public static class Request {
        public final String method;
        public final String path;
        public final List<String> params = new ArrayList<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final HttpExchange exchange;
        public final byte[] body;

        Request(HttpExchange exchange, byte[] body) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = body;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The JSON body (the app sends objects of strings), or an empty object. */
        public JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        }

        public String param(int index) {
            return params.get(index);
        }

        /** The user whose token the request carries in Authorization. */
        public JsonObject user(Store store) throws ApiError {
            String name = store.sessions.get(header("Authorization"));
            if (name == null) {
                throw new ApiError("401", "登录已失效，请重新登录");
            }
            return store.find("users", "username", name);
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IOException e) {
                return s;
            }
        }
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.handler = handler;
        }
    }

    static final Gson GSON = new Gson();

    public final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;

    public SealServer() {
        // the seal-use applications, which the applicant's, the stamping and the auditor's routes share
        store.seed("/applications.json");
        new AccountRoutes(this, store);
        new DeviceRoutes(this, store);
        new HomeRoutes(this, store);
        new ApplyRoutes(this, store);
        new HistoryRoutes(this, store);
        new AuditRoutes(this, store);
        new DeviceOpsRoutes(this, store);
        new AuditDeviceRoutes(this, store);
        new UserRoutes(this, store);
        new StampRoutes(this, store);
    }

    /** The field as text, "" if absent or null. */
    static String text(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** A "yyyy-MM-dd HH:mm:ss" time in ms, 0 if it is none. */
    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /** Page "page" of the query (0 first, 0 if none) of the rows, each as the list shows it. */
    static JsonObject page(Request r, List<JsonObject> all, int size, UnaryOperator<JsonObject> row) {
        int page = Integer.parseInt(r.query.getOrDefault("page", "0"));
        JsonArray rows = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) {
            rows.add(row.apply(all.get(i)));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", page);
        answer.addProperty("size", size);
        answer.addProperty("total", all.size());
        answer.add("rows", rows);
        return answer;
    }

    static JsonObject page(Request r, List<JsonObject> all, int size) {
        return page(r, all, size, row -> row);
    }

    /** Adds a route; "{}" in the path stands for one path segment, handed on in params. */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts on the given port (0 for any free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange, readAll(exchange.getRequestBody()));
        JsonObject envelope = new JsonObject();
        try {
            Object data = dispatch(request);
            if (data instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) data);
                return;
            }
            envelope.addProperty("returnCode", "200");
            envelope.addProperty("returnMsg", "成功");
            envelope.add("returnData", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        } catch (ApiError e) {
            envelope.addProperty("returnCode", e.code);
            envelope.addProperty("returnMsg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.addProperty("returnCode", "500");
            envelope.addProperty("returnMsg", "服务器错误：" + e);
        }
        send(exchange, 200, "application/json;charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object dispatch(Request request) throws ApiError {
        store.calls.add(request.path);
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(request.path);
            if (route.method.equals(request.method) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    request.params.add(m.group(i));
                }
                synchronized (store) {
                    return route.handler.handle(request);
                }
            }
        }
        throw new ApiError("404", "接口不存在：" + request.method + " " + request.path);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        SealServer server = new SealServer();
        System.out.println("seal server stand-in on http://127.0.0.1:" + server.start(port));
    }
}
