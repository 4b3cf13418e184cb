/*
 * Stand-in for the school platform's HTTP server (notices, apps, e-mail codes, privacy flags),
 * on the JDK's com.sun.net.httpserver, bound to 127.0.0.1. Its data lives in memory, seeded from
 * stubs/resources/stubserver/seed.json; accounts, e-mail addresses and passwords are the shared
 * directory of stubstore.Store. The caller is known by the Cookie "RCESESSIONID=<userId>". Codes
 * that it "mails" are written to its log (standard output and target/platform-server.log).
 * Replies take the shape {"code": 10000, "msg": ..., "result": ...}; another code is an error.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubstore.Store;

public class PlatformServer {
    private static final int OK = 10000;
    private static final long CODE_LIFETIME = 10 * 60 * 1000;

    private final HttpServer server;
    private final List<JsonObject> notices = new ArrayList<>();
    private final List<JsonObject> apps = new ArrayList<>();
    private final JsonObject defaultStatus;
    private final Map<String, JsonObject> statusByUser = new HashMap<>();
    /** The last code mailed to an address, with the time it was sent. */
    private final Map<String, String[]> codes = new HashMap<>();
    private final Random random = new Random();

    public PlatformServer(int port) throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(
                PlatformServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)) {
            seed = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement e : seed.getAsJsonArray("notices")) notices.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
        defaultStatus = seed.getAsJsonObject("defaultStatus");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the port (0: a free one) and returns it. */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer(port);
        s.server.start();
        log("school platform stand-in listening on " + s.baseUrl());
        return s;
    }

    /** The value of the app's "ipAddress" setting that points at this server. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        String body = new String(readAll(ex), StandardCharsets.UTF_8);
        JsonObject json = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        Store.User user = Store.get().user(cookieUser(ex.getRequestHeaders().getFirst("Cookie")));
        log(method + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        JsonObject reply;
        synchronized (this) {
            reply = route(method, path, query, json, user);
        }
        if (reply == null) {
            send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
        } else {
            send(ex, 200, reply.toString());
        }
    }

    private JsonObject route(String method, String path, Map<String, String> query, JsonObject json, Store.User user) {
        if (path.startsWith("/api/email/revertSendCode")) return revertSendCode(json);
        if (path.startsWith("/api/email/verifyRevertCode")) return verifyRevertCode(json);
        if (path.startsWith("/api/email/changePassword")) return changePassword(json);
        if (user == null) return error(401, "未登录");
        if (path.equals("/api/unify/notice") && method.equals("GET")) return notices(user, query);
        if (path.equals("/api/unify/notice/read") && method.equals("PUT")) return read(user, json);
        if (path.startsWith("/api/unify/notice/") && method.equals("DELETE")) {
            return delete(user, path.substring("/api/unify/notice/".length()));
        }
        if (path.equals("/api/apps/all")) return apps(json);
        if (path.startsWith("/api/apps/getAppToken/")) return appToken(user, path.substring("/api/apps/getAppToken/".length()));
        if (path.equals("/api/email/sendCode")) return sendCode(user, json);
        if (path.equals("/api/email/confirm")) return confirmEmail(user, json);
        if (path.equals("/api/user/getUserStatus")) return ok(status(user.id));
        if (path.equals("/api/user/setUserStatus")) return setStatus(user, json);
        if (path.startsWith("/api/user/getUserStatusById/")) {
            Store.User target = Store.get().user(path.substring("/api/user/getUserStatusById/".length()));
            if (target == null) return error(404, "用户不存在");
            // The privacy flags, and userWorkFlag from the user: 1 (工号) for staff, 0 for the others.
            JsonObject answer = status(target.id).deepCopy();
            answer.addProperty("userWorkFlag", "STAFF".equals(target.type) ? 1 : 0);
            return ok(answer);
        }
        return null;
    }

    private JsonObject notices(Store.User user, Map<String, String> query) {
        String type = query.get("type");
        String content = query.get("content");
        // "id" is a cursor: 0 asks for the first page, another value the page after that notice.
        int cursor = parseInt(query.get("id"), 0);
        int pageSize = parseInt(query.get("pageSize"), 10);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject n : mine(user)) {
            if (type != null && !type.equals(str(n, "type"))) continue;
            if (content != null && !str(n, "title").contains(content) && !str(n, "content").contains(content)) continue;
            matching.add(n);
        }
        matching.sort((a, b) -> Long.compare(b.get("createDt").getAsLong(), a.get("createDt").getAsLong()));
        int from = 0;
        for (int i = 0; cursor != 0 && i < matching.size(); i++) {
            if (matching.get(i).get("id").getAsInt() == cursor) from = i + 1;
        }
        JsonArray pageItems = new JsonArray();
        for (int i = from; i < matching.size() && i < from + pageSize; i++) {
            JsonObject n = matching.get(i).deepCopy();
            n.remove("userId");
            n.addProperty("url", absolute(str(n, "url")));
            pageItems.add(n);
        }
        JsonArray counts = new JsonArray();
        for (String t : new String[]{"1", "0"}) {
            int unread = 0;
            for (JsonObject n : mine(user)) {
                if (t.equals(str(n, "type")) && n.get("readFlag").getAsInt() == 0) unread++;
            }
            JsonObject c = new JsonObject();
            c.addProperty("type", t);
            c.addProperty("num", unread);
            counts.add(c);
        }
        JsonObject result = new JsonObject();
        result.add("tunifyNoticeNum", counts);
        result.add("noticeListByPage", pageItems);
        return ok(result);
    }

    private JsonObject read(Store.User user, JsonObject json) {
        for (JsonObject n : mine(user)) {
            if (str(n, "uid").equals(str(json, "uid"))) {
                n.addProperty("readFlag", 1);
                return ok(null);
            }
        }
        return error(404, "通知不存在");
    }

    private JsonObject delete(Store.User user, String uid) {
        for (Iterator<JsonObject> it = notices.iterator(); it.hasNext(); ) {
            JsonObject n = it.next();
            if (user.id.equals(str(n, "userId")) && str(n, "uid").equals(uid)) {
                it.remove();
                return ok(null);
            }
        }
        return error(404, "通知不存在");
    }

    private JsonObject apps(JsonObject json) {
        String name = str(json, "appName");
        List<Integer> states = new ArrayList<>();
        if (json.has("state")) for (JsonElement s : json.getAsJsonArray("state")) states.add(s.getAsInt());
        JsonArray found = new JsonArray();
        for (JsonObject a : apps) {
            if (!str(a, "name").contains(name)) continue;
            if (!states.isEmpty() && !states.contains(a.get("state").getAsInt())) continue;
            JsonObject app = a.deepCopy();
            app.addProperty("home_page_url", absolute(str(a, "home_page_url")));
            found.add(app);
        }
        JsonObject result = new JsonObject();
        if (found.size() > 0) {
            JsonObject type = new JsonObject();
            type.add("apps", found);
            JsonArray types = new JsonArray();
            types.add(type);
            JsonObject type2 = new JsonObject();
            type2.add("types", types);
            result.add("type2", type2);
        }
        return ok(result);
    }

    private JsonObject appToken(Store.User user, String appId) {
        for (JsonObject a : apps) {
            if (str(a, "id").equals(appId)) {
                JsonObject reply = ok(null);
                reply.addProperty("result", "token-" + appId + "-" + user.id + "-" + Long.toHexString(random.nextLong()));
                return reply;
            }
        }
        return error(404, "应用不存在");
    }

    private JsonObject sendCode(Store.User user, JsonObject json) {
        String email = str(json, "email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(10001, "邮箱格式不正确");
        mail(email);
        return ok(null);
    }

    private JsonObject confirmEmail(Store.User user, JsonObject json) {
        String email = str(json, "email");
        if (!codeMatches(email, str(json, "code"))) return error(10002, "验证码错误或已过期");
        codes.remove(email);
        user.email = email;
        JsonObject result = new JsonObject();
        result.addProperty("email", email);
        return ok(result);
    }

    private JsonObject revertSendCode(JsonObject json) {
        Store.User user = Store.get().userByAccount(str(json, "userName"));
        String email = str(json, "email");
        if (user == null || user.email == null || !user.email.equalsIgnoreCase(email)) {
            return error(10003, "账号与邮箱不匹配");
        }
        mail(email);
        return ok(null);
    }

    private JsonObject verifyRevertCode(JsonObject json) {
        JsonObject check = revertCheck(json);
        return check != null ? check : ok(null);
    }

    private JsonObject changePassword(JsonObject json) {
        JsonObject check = revertCheck(json);
        if (check != null) return check;
        String password = str(json, "newPassword");
        if (password.length() < 6 || password.length() > 16) return error(10004, "密码须为6-16位");
        Store.User user = Store.get().userByAccount(str(json, "userName"));
        user.password = password;
        user.pwdSecurity = 1;
        user.failedLogins = 0;
        user.lockedUntil = 0;
        codes.remove(str(json, "email"));
        return ok(null);
    }

    private JsonObject revertCheck(JsonObject json) {
        Store.User user = Store.get().userByAccount(str(json, "userName"));
        String email = str(json, "email");
        if (user == null || user.email == null || !user.email.equalsIgnoreCase(email)) {
            return error(10003, "账号与邮箱不匹配");
        }
        return codeMatches(email, str(json, "code")) ? null : error(10002, "验证码错误或已过期");
    }

    private JsonObject setStatus(Store.User user, JsonObject json) {
        JsonObject status = status(user.id);
        for (String key : defaultStatus.keySet()) {
            if (json.has(key)) status.addProperty(key, parseInt(json.get(key).getAsString(), 0));
        }
        return ok(null);
    }

    private JsonObject status(String userId) {
        JsonObject status = statusByUser.get(userId);
        if (status == null) {
            status = defaultStatus.deepCopy();
            statusByUser.put(userId, status);
        }
        return status;
    }

    /** Seeded addresses of the platform's own pages are relative to this server. */
    private String absolute(String url) {
        return url.startsWith("/") ? "http://127.0.0.1:" + server.getAddress().getPort() + url : url;
    }

    private List<JsonObject> mine(Store.User user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : notices) if (user.id.equals(str(n, "userId"))) out.add(n);
        return out;
    }

    private void mail(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(email, new String[]{code, String.valueOf(System.currentTimeMillis())});
        log("mail to " + email + ": your code is " + code);
    }

    private boolean codeMatches(String email, String code) {
        String[] sent = codes.get(email);
        return sent != null && sent[0].equals(code)
                && System.currentTimeMillis() - Long.parseLong(sent[1]) < CODE_LIFETIME;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", OK);
        o.addProperty("msg", "success");
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return fallback;
        }
    }

    private static String cookieUser(String cookie) {
        if (cookie == null) return null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("RCESESSIONID")) return kv[1];
        }
        return null;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) return out;
        for (String part : raw.split("&")) {
            String[] kv = part.split("=", 2);
            try {
                out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            } catch (IOException ignored) {
                // UTF-8 is always there.
            }
        }
        return out;
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized void log(String line) {
        System.out.println("[platform] " + line);
        try (FileWriter w = new FileWriter("target/platform-server.log", true)) {
            w.write(line + "\n");
        } catch (IOException ignored) {
            // The log file is a convenience; standard output has the line too.
        }
    }

    /** Runs the server alone: java stubserver.PlatformServer [port]. */
    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }
}
