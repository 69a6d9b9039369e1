// Stand-in for the event API (backend, live and training-plan hosts and web pages), which cannot be had here.
package eventapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * A small HTTP server on localhost that answers the app's calls to the event API. Its answers are
 * computed from the made-up data in the data folder and from what the app posts (kept in memory).
 * Start: EventApiServer [port] (default 8765); the data folder is stubs/eventapi/data, or the
 * system property eventapi.data.
 */
public final class EventApiServer {
    public static final int DEFAULT_PORT = 8765;
    private static HttpServer running;
    /** The stand-in that start() serves. */
    static EventApiServer current;

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final Path dataDir;
    final EventData event;
    final BackendApi backend;
    final ContentApi content;
    final LiveApi live;
    final TrainingPlanApi trainingPlans;
    private final List<Route> routes = new ArrayList<>();

    EventApiServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        event = EventData.load(this);
        backend = new BackendApi(this);
        content = new ContentApi(this);
        live = new LiveApi(this);
        trainingPlans = new TrainingPlanApi(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        serve(port);
        System.out.println("Event API stand-in listening on http://localhost:" + port);
    }

    /** Starts the server on port 8765 once per JVM; a server already listening there is used as it is. */
    public static synchronized void start() throws IOException {
        if (running != null) return;
        try {
            serve(DEFAULT_PORT);
        } catch (BindException e) {
            System.out.println("Port " + DEFAULT_PORT + " is taken: using the event API stand-in already running there");
        }
    }

    private static synchronized void serve(int port) throws IOException {
        EventApiServer api = new EventApiServer(Paths.get(System.getProperty("eventapi.data", "stubs/eventapi/data")));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", api::handle);
        server.start();
        running = server;
        current = api;
    }

    // ---- routing

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, Pattern pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    /** Paths are matched whole and without regard to case; groups become Req.p(1), Req.p(2), ... */
    void on(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile("/" + regex, Pattern.CASE_INSENSITIVE), handler));
    }

    /** An answer that is not JSON with status 200. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer with an error status and {"IsOk":false,"Message":...}. */
    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Req {
        String method;
        String path;
        Matcher m;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        byte[] body;
        String contentType;

        String p(int group) {
            return m.group(group);
        }

        int intP(int group) {
            return Integer.parseInt(m.group(group));
        }

        String q(String key) {
            List<String> values = qs(key);
            return values.isEmpty() ? null : values.get(0);
        }

        List<String> qs(String key) {
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
            }
            return new ArrayList<>();
        }

        /** The signed-in user as the interceptors send it (userguid), or null. */
        String user() {
            String user = q("userguid");
            return user == null || user.isEmpty() ? null : user;
        }

        JsonElement json() {
            return new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        }

        JsonObject jsonObject() {
            JsonElement element = json();
            if (!element.isJsonObject()) throw new ApiError(400, "A JSON object was expected");
            return element.getAsJsonObject();
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiError e) {
            reply = jsonReply(e.status, obj("IsOk", false, "Message", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = jsonReply(500, obj("IsOk", false, "Message", String.valueOf(e)));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        Req r = new Req();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getPath();
        r.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            r.body = readAll(in);
        }
        // Form fields (a login's password) are read like query parameters.
        String form = r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded") ? new String(r.body, StandardCharsets.UTF_8) : null;
        for (String rawQuery : new String[] {exchange.getRequestURI().getRawQuery(), form}) {
            if (rawQuery == null) continue;
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                r.query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.m = m;
            Object answer = route.handler.handle(r);
            return answer instanceof Reply ? (Reply) answer : jsonReply(200, answer);
        }
        if (pathKnown) throw new ApiError(405, r.method + " is not served on " + r.path);
        if (r.method.equals("GET") && r.path.startsWith("/media/")) return media(r.path);
        if (r.method.equals("GET")) return content.webPage(r);
        throw new ApiError(404, "No endpoint " + r.method + " " + r.path);
    }

    // ---- answers

    Reply jsonReply(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Reply html(int status, String title, String bodyHtml) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + bodyHtml + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** A PNG picture for any name under /media/: two colour bands taken from the name. */
    private static Reply media(String path) throws IOException {
        if (!path.endsWith(".png")) throw new ApiError(404, "No media " + path);
        int hash = path.hashCode();
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(hash & 0xFFFFFF));
        g.fillRect(0, 0, 320, 200);
        g.setColor(new Color((hash >>> 8) ^ 0x808080));
        g.fillRect(0, 130 + Math.floorMod(hash, 50), 320, 70);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- helpers shared by the API classes

    /** A JSON object from key, value pairs; null values are left out of the JSON. */
    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    static Map<String, Object> ok(String message) {
        return obj("IsOk", true, "Message", message);
    }

    static Map<String, Object> refused(String message) {
        return obj("IsOk", false, "Message", message);
    }

    /** ISO-8601 in UTC, the form the app's ISODateSerializer reads. */
    static String iso(long epochMillis) {
        return Instant.ofEpochMilli(epochMillis).toString();
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    <T> T read(String fileName, Class<T> type) throws IOException {
        return gson.fromJson(new String(Files.readAllBytes(dataDir.resolve(fileName)), StandardCharsets.UTF_8), type);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
