// Stand-in for the Milelix publisher's sign-in / billing server: plain HTTP on 127.0.0.1 for tests.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class MilelixServer {
    private static MilelixServer running;

    private final int port;
    private final String appId;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();

    private final List<Map<String, String>> rows = new ArrayList<>();
    private final Map<String, String> passwords = new HashMap<>();   // account -> password
    private final Map<String, String> userIds = new HashMap<>();     // account -> user id
    private final Map<String, String> tokens = new HashMap<>();      // user id -> current token
    private final Set<String> activeUsers = new HashSet<>();         // user ids that got an open id
    private final Map<String, String> deviceSids = new HashMap<>();  // device uuid -> last sid
    private int nextUserId = 1001;

    private MilelixServer(int port, String appId, String appKey) {
        this.port = port;
        this.appId = appId;
        this.appKey = appKey;
    }

    public static synchronized MilelixServer start(int port, String appId, String appKey) {
        if (running != null) {
            return running;
        }
        MilelixServer s = new MilelixServer(port, appId, appKey);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "milelix-standin");
                t.setDaemon(true);
                return t;
            }));
            // HttpServer's own dispatcher thread is non-daemon; start it from a daemon thread so it inherits daemon.
            Thread starter = new Thread(http::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        running = s;
        return s;
    }

    public synchronized List<Map<String, String>> rows() {
        return new ArrayList<>(rows);
    }

    public String base() {
        return "http://127.0.0.1:" + port + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "/app/config": json(ex, config(q)); break;
                case "/user/login": json(ex, login(q)); break;
                case "/user/openid": json(ex, openid(q)); break;
                case "/api/report": json(ex, report(q)); break;
                case "/member": case "/pay": case "/service": case "/note":
                    html(ex, 200, path.substring(1));
                    break;
                default:
                    html(ex, 404, "not found");
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String config(Map<String, String> q) {
        if (!appId.equals(q.get("app_id"))) return refused("unknown app_id");
        if (!md5(q.get("app_id") + v(q, "time") + appKey).equals(q.get("sign"))) return refused("sign error");
        String b = base();
        String sid = deviceSids.get(v(q, "device_uuid"));
        StringBuilder s = new StringBuilder("{\"status\":1");
        field(s, "basic_url", b + "member");
        field(s, "runspay_url", b + "pay");
        field(s, "service_url", b + "service");
        field(s, "note_url", b + "note");
        field(s, "cookie_domain", "127.0.0.1");
        field(s, "fb_share_title", "Share title");
        field(s, "fb_share_url", b);
        field(s, "fb_share_imageurl", b + "icon.png");
        field(s, "fb_share_description", "Share description");
        field(s, "fb_invite_title", "Invite title");
        field(s, "fb_invite_message", "Invite message");
        s.append(",\"server_list\":[{\"sid\":\"1\",\"ser_name\":\"Server 1\"},{\"sid\":\"2\",\"ser_name\":\"Server 2\"}]");
        field(s, "first_login", sid == null ? "1" : "0");
        field(s, "first_login_sid", sid == null ? "" : sid);
        return s.append('}').toString();
    }

    private synchronized String login(Map<String, String> q) {
        if (!appId.equals(q.get("app_id"))) return refused("unknown app_id");
        String account = v(q, "account");
        String password = v(q, "password");
        if (!md5(q.get("app_id") + account + v(q, "time") + appKey).equals(q.get("sign"))) return refused("sign error");
        if (account.isEmpty() || password.isEmpty()) return refused("account or password is empty");
        if (!passwords.containsKey(account)) {
            passwords.put(account, password);
            userIds.put(account, String.valueOf(nextUserId++));
        } else if (!passwords.get(account).equals(password)) {
            return refused("wrong password");
        }
        String userId = userIds.get(account);
        byte[] t = new byte[16];
        random.nextBytes(t);
        String token = hex(t);
        tokens.put(userId, token);
        StringBuilder s = new StringBuilder("{\"status\":1");
        field(s, "user_id", userId);
        field(s, "token", token);
        return s.append('}').toString();
    }

    private synchronized String openid(Map<String, String> q) {
        if (!appId.equals(q.get("app_id"))) return refused("unknown app_id");
        String userId = v(q, "user_id");
        String token = tokens.get(userId);
        if (token == null || !token.equals(q.get("token"))) return refused("not logged in");
        String sid = v(q, "sid");
        if (sid.isEmpty()) return refused("sid is empty");
        String openid = md5(appId + ":" + userId);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        String first = activeUsers.add(userId) ? "1" : "0";
        deviceSids.put(v(q, "device_uuid"), sid);
        StringBuilder s = new StringBuilder("{\"status\":1");
        field(s, "user_id", userId);
        field(s, "openid", openid);
        field(s, "sid", sid);
        field(s, "time", time);
        field(s, "sign", md5(appId + openid + sid + time + appKey));
        field(s, "first_active", first);
        return s.append('}').toString();
    }

    private synchronized String report(Map<String, String> q) {
        if (!appId.equals(q.get("app_id"))) return refused("unknown app_id");
        String expect = md5(q.get("app_id") + v(q, "sid") + v(q, "uid") + v(q, "type") + v(q, "time") + appKey);
        if (!expect.equals(q.get("sign"))) return refused("sign error");
        rows.add(q);
        return "{\"status\":1}";
    }

    private static String v(Map<String, String> q, String key) {
        String s = q.get(key);
        return s == null ? "" : s;
    }

    private static String refused(String message) {
        StringBuilder s = new StringBuilder("{\"status\":0");
        field(s, "message", message);
        return s.append('}').toString();
    }

    private static void field(StringBuilder s, String key, String value) {
        s.append(",\"").append(key).append("\":\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') s.append('\\').append(c);
            else if (c < 0x20) s.append(String.format("\\u%04x", (int) c));
            else s.append(c);
        }
        s.append('"');
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String val = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(val, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void html(HttpExchange ex, int code, String name) throws IOException {
        send(ex, code, "text/html; charset=utf-8",
                "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String x) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(x.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
