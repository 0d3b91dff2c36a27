/* Stand-in for the app's content, wishlist and ski-area servers (a plain local server), for the start and the tests only:
 * the config file, the contents of each type and language, the Wi-Fi hotspots, the wishlists (kept in memory while it runs),
 * the ski-area figures, and the images, videos, 3D pages, track files and offline map, all read from stubs/data. */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentServer {

    /** Data files: a list file is a JSON array with one item per line. */
    public static final Path DATA = Paths.get("stubs", "data");
    /** Language used when the one asked for has no file. */
    public static final String DEFAULT_LANG = "it";

    private static final Pattern CONFIG = Pattern.compile("/config/config(?:_(\\w+))?\\.json");
    private static final Pattern CONTENT = Pattern.compile("/ws/(poi|highlight|accommodation|route|event)\\.do");

    private final HttpServer server;
    /** owner id -> wishlist id -> wishlist JSON, as sent by the app. */
    private final Map<String, Map<String, String>> wishlists = new HashMap<>();

    public ContentServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Waits while another run on this machine holds the port. */
    public static ContentServer start(int port) throws IOException {
        for (long end = System.currentTimeMillis() + 600_000; ; ) {
            try {
                ContentServer s = new ContentServer(port);
                s.server.start();
                return s;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                try { Thread.sleep(200); } catch (InterruptedException ie) { throw new IOException(ie); }
            }
        }
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Matcher config = CONFIG.matcher(path);
            Matcher content = CONTENT.matcher(path);
            if (config.matches()) {
                sendFile(ex, langFile("config/config_", config.group(1)));
            } else if (content.matches()) {
                sendJson(ex, 200, list("{\"data\":", items(langFile("ws/" + content.group(1) + "_", q.get("lang")), q), "}"));
            } else if (path.equals("/dradalor/getHotspots")) {
                sendJson(ex, 200, list("{\"data\":", items(DATA.resolve("dradalor/hotspots.json"), q), "}"));
            } else if (path.equals("/myfvg/wishlist")) {
                wishlist(ex, q);
            } else if (path.equals("/myfvg/share")) {
                share(ex, q);
            } else if (path.equals("/promotur/getSkiarea")) {
                String area = find(lines(DATA.resolve("promotur/skiarea.json")), "id", q.get("cmsId"));
                if (area != null) sendJson(ex, 200, "{\"data\":" + area + "}");
                else sendJson(ex, 404, null);
            } else if (path.startsWith("/img/") || path.startsWith("/video/") || path.startsWith("/3d/")
                    || path.startsWith("/track/") || path.startsWith("/map/")) {
                sendFile(ex, DATA.resolve(path.substring(1)));
            } else {
                sendJson(ex, 404, null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(ex, 500, null);
        }
    }

    /** With since=N the items changed after N, published or not; with state=1 (status=1 for hotspots) the published ones. */
    private static List<String> items(Path file, Map<String, String> q) throws IOException {
        String since = q.get("since");
        boolean published = "1".equals(q.get("state")) || "1".equals(q.get("status"));
        List<String> out = new ArrayList<>();
        for (String item : lines(file)) {
            if (since != null ? number(item, "lastModificationDate") > Long.parseLong(since)
                    : !published || number(item, "status") == 1) {
                out.add(item);
            }
        }
        return out;
    }

    /** GET by id and owner (no owner: the public lists of the data file), POST data=<wishlist>, DELETE by id and userId. */
    private void wishlist(HttpExchange ex, Map<String, String> q) throws IOException {
        switch (ex.getRequestMethod()) {
            case "GET":
                String owner = q.getOrDefault("ownerId", "");
                String id = q.getOrDefault("id", "");
                List<String> all = owner.isEmpty() ? lines(DATA.resolve("myfvg/wishlists.json"))
                        : new ArrayList<>(wishlists.getOrDefault(owner, new HashMap<>()).values());
                List<String> out = new ArrayList<>();
                for (String w : all) {
                    if (id.isEmpty() || id.equals(field(w, "id"))) out.add(w);
                }
                sendJson(ex, 200, list("{\"errorCode\":\"-1\",\"data\":", out, "}"));
                break;
            case "POST":
                String w = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("data");
                store(w);
                sendJson(ex, 200, list("{\"errorCode\":\"-1\",\"data\":", List.of(w), "}"));
                break;
            case "DELETE":
                Map<String, String> ofUser = wishlists.get(q.get("userId"));
                if (ofUser != null) ofUser.remove(q.get("id"));
                sendJson(ex, 200, "{\"errorCode\":\"-1\"}");
                break;
            default:
                sendJson(ex, 405, null);
        }
    }

    /** A copy of the wishlist becomes the friend's own (its owner is the friend), so the friend's list shows it. */
    private void share(HttpExchange ex, Map<String, String> q) throws IOException {
        String w = null;
        for (Map<String, String> ofOwner : wishlists.values()) {
            if (ofOwner.containsKey(q.get("id"))) w = ofOwner.get(q.get("id"));
        }
        if (w == null || q.get("friendId") == null) {
            sendJson(ex, 404, null);
            return;
        }
        String copy = withField(withField(w, "ownerType", q.getOrDefault("friendType", "")), "ownerId", q.get("friendId"));
        store(copy);
        sendJson(ex, 200, list("{\"errorCode\":\"-1\",\"data\":", List.of(copy), "}"));
    }

    private void store(String w) {
        String owner = field(w, "ownerId");
        wishlists.computeIfAbsent(owner == null ? "" : owner, k -> new LinkedHashMap<>()).put(field(w, "id"), w);
    }

    /** The file of that language, or of the default language when there is none. */
    private static Path langFile(String prefix, String lang) {
        Path p = DATA.resolve(prefix + lang + ".json");
        return lang != null && Files.exists(p) ? p : DATA.resolve(prefix + DEFAULT_LANG + ".json");
    }

    /** The items of a list file: its lines that hold an object. */
    private static List<String> lines(Path file) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.endsWith(",")) line = line.substring(0, line.length() - 1);
            if (line.startsWith("{")) out.add(line);
        }
        return out;
    }

    private static String find(List<String> items, String key, String value) {
        for (String item : items) {
            if (value != null && value.equals(field(item, key))) return item;
        }
        return null;
    }

    /** The first string value of that key in the JSON text, or null. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The first number value of that key in the JSON text, or 0. */
    private static long number(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    /** The object with the string field set to value, in first place. */
    private static String withField(String json, String key, String value) {
        String rest = json.replaceFirst("\"" + key + "\"\\s*:\\s*\"(?:[^\"\\\\]|\\\\.)*\"\\s*,?", "").trim();
        rest = rest.substring(1).trim().replaceAll(",\\s*}$", "}");
        String pair = "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        return "{" + pair + (rest.startsWith("}") ? "" : ",") + rest;
    }

    private static String list(String head, List<String> items, String tail) {
        return head + "[" + String.join(",", items) + "]" + tail;
    }

    /** Query string or form body; the app sends query values without encoding, except the token. */
    private static Map<String, String> form(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            out.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void sendFile(HttpExchange ex, Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            sendJson(ex, 404, null);
            return;
        }
        String name = file.getFileName().toString();
        ex.getResponseHeaders().add("Content-Type", name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream");
        ex.getResponseHeaders().add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                .format(Files.getLastModifiedTime(file).toInstant().atOffset(ZoneOffset.UTC)));
        send(ex, 200, Files.readAllBytes(file));
    }

    private static void sendJson(HttpExchange ex, int status, String body) throws IOException {
        if (body != null) ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        send(ex, status, body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
    }

    /** A HEAD answer carries the Content-Length of the body it leaves out. */
    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }
}
