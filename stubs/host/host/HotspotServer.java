/* Stand-in for the hotspot operator's sign-in service (a plain local server), for the start and the tests only:
 * the captive-portal probe, the login service with its logout URL, and account create/retrieve.
 * The app calls the operator's fixed hosts; point the JVM's http.proxyHost/http.proxyPort here to reach it. */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotspotServer {

    /** Probe answer when open; the portal redirect when captive and nobody signed in. */
    public static final String PROBE_PATH = "/generate_204";
    public static final String LOGIN_PATH = "/SmartLoginService/";
    public static final String LOGOUT_PATH = "/SmartLoginService/logout";
    public static final String CREATE_PATH = "/AccountService/create";
    public static final String RETRIEVE_PATH = "/AccountService/retrieve";

    private static final Pattern JSON_STRING = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** unique_code -> {username, password}; username -> unique_code. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, String> codeByUser = new HashMap<>();
    /** Login requests received, for the tests. */
    public final AtomicInteger logins = new AtomicInteger();
    private volatile boolean captive = true;
    private volatile boolean signedIn = false;
    private String challenge;

    public HotspotServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static HotspotServer start(int port) throws IOException {
        HotspotServer s = new HotspotServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Captive (default): the probe is redirected to the portal until a login succeeds. Open: the probe answers 204. */
    public void setCaptive(boolean captive) {
        this.captive = captive;
        this.signedIn = false;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> json = new HashMap<>();
        Matcher m = JSON_STRING.matcher(body);
        while (m.find()) json.put(m.group(1), m.group(2));
        String self = "http://" + ex.getRequestHeaders().getFirst("Host");

        switch (path) {
            case PROBE_PATH:
                if (captive && !signedIn) {
                    challenge = Long.toHexString(random.nextLong());
                    ex.getResponseHeaders().add("Location", "http://portal/login?nasid=stand-in&mac=02-00-00-00-00-01"
                            + "&ip=10.1.0.2&challenge=" + challenge);
                    send(ex, 302, null);
                } else {
                    send(ex, 204, null);
                }
                break;
            case LOGIN_PATH:
                logins.incrementAndGet();
                String code;
                if (!captive) code = "50";
                else if (json.get("nasid") == null || !json.getOrDefault("challenge", "").equals(challenge)) code = "301";
                else if (json.get("username") == null || json.get("password") == null) code = "302";
                else {
                    String[] acc = accounts.get(codeByUser.get(json.get("username")));
                    code = acc != null && acc[1].equals(json.get("password")) ? "100" : "309";
                }
                signedIn |= code.equals("100");
                send(ex, 200, "{\"code\":\"" + code + "\",\"logoutURL\":\"" + self + LOGOUT_PATH + "\"}");
                break;
            case LOGOUT_PATH:
                signedIn = false;
                send(ex, 200, "logged out");
                break;
            case CREATE_PATH:
                String newCode = json.get("unique_code");
                if (!"POST".equals(ex.getRequestMethod()) || newCode == null) {
                    send(ex, 400, null);
                    break;
                }
                if (!accounts.containsKey(newCode)) {
                    String user = "user" + (accounts.size() + 1);
                    accounts.put(newCode, new String[] {user, Long.toHexString(random.nextLong())});
                    codeByUser.put(user, newCode);
                }
                sendAccount(ex, newCode);
                break;
            case RETRIEVE_PATH:
                String query = ex.getRequestURI().getRawQuery();
                String wanted = query != null && query.startsWith("unique_code=")
                        ? URLDecoder.decode(query.substring("unique_code=".length()), StandardCharsets.UTF_8) : null;
                if (accounts.containsKey(wanted)) sendAccount(ex, wanted);
                else send(ex, 404, null);
                break;
            default:
                send(ex, 404, null);
        }
    }

    private void sendAccount(HttpExchange ex, String uniqueCode) throws IOException {
        String[] acc = accounts.get(uniqueCode);
        send(ex, 200, "{\"username\":\"" + acc[0] + "\",\"password\":\"" + acc[1] + "\",\"accountOwner\":\""
                + uniqueCode + "\",\"unique_code\":\"" + uniqueCode + "\"}");
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, status == 204 || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        HotspotServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        if (args.length > 1) s.setCaptive(!"open".equals(args[1]));
        System.out.println("HotspotServer on 127.0.0.1:" + s.getPort() + (s.captive ? " (captive)" : " (open)"));
    }
}
