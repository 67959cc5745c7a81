/*
 * Stand-in of the member server (a sign-in service) behind TLogin.BASE_URL. It keeps all state in
 * memory and answers only from its input; the SMS codes it "sends" are printed to stdout.
 * Run: java stubs/server/stub/MemberServer.java [port=8080] [assetsDir=src/main/assets]
 */
package stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import static java.nio.charset.StandardCharsets.*;

public class MemberServer {
    private static final String NL = "sunnbird/member/v1/consumer-not-login/consumer/cmd/",
            ME = "sunnbird/member/v1/consumer/consumer/", OP = "sunnbird/member/consumer/oauthprofile/";

    final class User {
        final String key, openId = hex(32), vuid = hex(32), suid = code(10, "0123456789");
        final List<Map<String, Object>> profiles = new ArrayList<>();
        User(String key) { this.key = key; }
    }
    final class Session {
        final User user;
        final long expiresMillis = System.currentTimeMillis() + accessTokenSeconds * 1000;
        final String refreshToken = hex(48);
        Session(User user) { this.user = user; }
    }
    static final class Body {
        final int status; final String type; final byte[] bytes;
        Body(int status, String type, byte[] bytes) { this.status = status; this.type = type; this.bytes = bytes; }
    }
    static final class Raw { final String json; Raw(String json) { this.json = json; } }
    static final class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    private final File assetsDir;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> graphic = new HashMap<>(), sms = new HashMap<>();
    private final Set<String> smsSent = new HashSet<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Session> access = new HashMap<>(), refresh = new HashMap<>();
    private final Map<String, Body> avatars = new HashMap<>(Map.of("default.png", new Body(200, "image/png", Base64.getDecoder()
            .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOYsGQdAAOqAeMAb3cMAAAAAElFTkSuQmCC"))));
    private long accessTokenSeconds = 7200;
    private int smsInterval = 60;
    private HttpServer server;
    private ExecutorService executor;

    public MemberServer(File assetsDir) { this.assetsDir = assetsDir; }

    public static void main(String[] args) throws Exception {
        MemberServer s = new MemberServer(new File(args.length > 1 ? args[1] : "src/main/assets"))
                .start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[member-stub] listening on " + s.baseUrl());
        Thread.currentThread().join();
    }

    /** Binds 127.0.0.1 (port 0 = a free one); all of its threads are daemons. */
    public synchronized MemberServer start(int port) {
        try { server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0); } catch (IOException e) { throw new UncheckedIOException(e); }
        ThreadFactory daemons = r -> { Thread t = new Thread(r, "member-stub"); t.setDaemon(true); return t; };
        server.setExecutor(executor = Executors.newCachedThreadPool(daemons));
        server.createContext("/", this::handle);
        Thread starter = daemons.newThread(server::start); // the dispatcher thread takes its daemon flag from it
        starter.start();
        try { starter.join(); } catch (InterruptedException ignored) { }
        return this;
    }

    public synchronized void stop() { server.stop(0); executor.shutdownNow(); }
    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }
    public synchronized String lastSmsCode(String phoneAreaCode, String phone) { return sms.get(key(phoneAreaCode, phone)); }
    public synchronized void setAccessTokenSeconds(long seconds) { accessTokenSeconds = seconds; }
    public synchronized void setSmsInterval(int seconds) { smsInterval = seconds; }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().substring(1);
        Headers h = ex.getRequestHeaders();
        byte[] in = ex.getRequestBody().readAllBytes();
        Body b;
        synchronized (this) {
            b = method.equals("GET") && path.startsWith("avatar/") ? avatars.get(path.substring(7)) : null;
            try {
                if (b == null) b = reply(200, map("code", 0, "message", "success", "data",
                        answer(method.equals("POST") ? path : "", h.getFirst("access-token"), in, h.getFirst("Content-Type"))));
            } catch (Refusal r) {
                b = r.code == 404 ? reply(404, map("error_code", "404", "error_msg", "No route: " + method + " /" + path))
                        : reply(200, map("code", r.code, "message", r.getMessage(), "data", null));
            }
        }
        ex.getResponseHeaders().set("Content-Type", b.type);
        ex.sendResponseHeaders(b.status, b.bytes.length);
        ex.getResponseBody().write(b.bytes);
        ex.close();
    }

    private static Body reply(int status, Object o) { return new Body(status, "application/json; charset=utf-8", json(o).getBytes(UTF_8)); }

    private Object answer(String path, String token, byte[] raw, String contentType) throws IOException {
        Map<String, String> in = parse(new String(raw, UTF_8));
        switch (path) {
        case NL + "sendGraphicVerifyCode": {
            String k = number(in), c = code(4, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789");
            graphic.put(k, c);
            return map("graphicVerifyCode", c);
        }
        case NL + "sendSmsVerifyCode": {
            String k = number(in);
            if (in.get("platformType") == null || in.get("phone").replaceAll("\\D", "").length() < 4)
                throw new Refusal(1001, "Invalid phone number");
            if (!smsSent.add(k)) { // every SMS after the first for a number needs its last graphic code
                String g = in.get("graphicVerifyCode");
                if (g == null || g.isBlank()) throw new Refusal(2001001, "Please enter the graphic verification code");
                if (!g.trim().equalsIgnoreCase(graphic.get(k))) throw new Refusal(2001002, "Wrong graphic verification code");
                graphic.remove(k);
            }
            String c = code(6, "0123456789");
            sms.put(k, c);
            System.out.println("[member-stub] SMS to +" + k + ": " + c);
            return map("verifyCodeIntervalTime", smsInterval);
        }
        case NL + "verifyCodeLogin": {
            String k = number(in), c = in.get("smsVerifyCode");
            if (c == null || !c.trim().equals(sms.get(k))) throw new Refusal(2001003, "Wrong verification code");
            sms.remove(k);
            User u = users.get(k);
            boolean first = u == null;
            if (first) users.put(k, u = new User(k));
            return login(u, first);
        }
        case NL + "refreshToken": {
            Session s = refresh.remove(in.get("refreshToken"));
            if (s == null) throw new Refusal(2001011, "Login expired, please log in again");
            return login(s.user, false);
        }
        case ME + "cmd/logout":
            refresh.remove(session(token).refreshToken);
            access.remove(token);
            return null;
        case ME + "query/consumerDetail": {
            User u = session(token).user;
            return map("nickname", "User" + u.key.replaceAll(".*?(\\d{0,4})$", "$1"), "username", "+" + u.key,
                    "avatarUrl", baseUrl() + "avatar/default.png", "suid", u.suid);
        }
        case OP + "query/oauthProfileList":
            return session(token).user.profiles;
        case OP + "cmd/addOauthProfile": {
            User u = session(token).user;
            String n = in.get("nickname");
            if (n == null || n.isBlank()) throw new Refusal(1001, "Nickname is required");
            Map<String, Object> p = map("oauthProfileId", hex(16), "nickname", n, "avatar", in.get("avatar"));
            u.profiles.add(p);
            mark(u);
            return p;
        }
        case OP + "cmd/uploadOauthProfileAvatar": {
            session(token);
            String boundary = String.valueOf(contentType).replaceAll(".*boundary=\"?([^\";]*).*", "$1");
            Matcher p = Pattern.compile("(?s)\\bname=\"avatar\"(.*?)\r\n\r\n(.*?)\r\n--" + Pattern.quote(boundary))
                    .matcher(new String(raw, ISO_8859_1));
            if (!p.find()) throw new Refusal(1001, "Missing avatar part");
            Matcher ext = Pattern.compile("filename=\"[^\"]*\\.(\\w+)\"").matcher(p.group(1));
            Matcher type = Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(p.group(1));
            String name = hex(16) + "." + (ext.find() ? ext.group(1).toLowerCase() : "png");
            avatars.put(name, new Body(200, type.find() ? type.group(1) : "application/octet-stream", p.group(2).getBytes(ISO_8859_1)));
            return map("oauthProfileAvatarUrl", baseUrl() + "avatar/" + name);
        }
        case OP + "cmd/deleteOauthProfile": {
            User u = session(token).user;
            String id = in.get("oauthProfileId");
            if (!u.profiles.removeIf(p -> p.get("oauthProfileId").equals(id))) throw new Refusal(2001020, "Profile not found");
            mark(u);
            return null;
        }
        case "common/dictionary/v1/consumer-not-login/phoneAreaCodeDict/query/getAll": {
            String l = String.valueOf(in.get("language")).toLowerCase();
            File f = new File(assetsDir, "code_list_" + (l.startsWith("zh") ? "zh" : l.startsWith("fr") ? "fr" : "en") + ".json");
            if (!f.isFile()) throw new Refusal(1001, "No list " + f);
            return new Raw(Files.readString(f.toPath()).trim());
        }
        default:
            throw new Refusal(404, null);
        }
    }

    private Map<String, Object> login(User u, boolean first) {
        Session s = new Session(u);
        String at = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(UTF_8)) + "."
                + b64(json(map("sub", u.openId, "exp", s.expiresMillis / 1000)).getBytes(UTF_8)) + "." + b64(bytes(16));
        access.put(at, s);
        refresh.put(s.refreshToken, s);
        return map("accessToken", at, "jumpWelcomePage", first, "refreshToken", s.refreshToken,
                "vuid", u.vuid, "suid", u.suid, "openId", u.openId);
    }

    private Session session(String token) {
        Session s = access.get(token);
        if (s == null || s.expiresMillis <= System.currentTimeMillis()) throw new Refusal(2001010, "Login expired");
        return s;
    }

    /** The most recently added profile is the selected and recently used one. */
    private static void mark(User u) {
        for (Map<String, Object> p : u.profiles)
            for (String flag : new String[] {"isSelect", "isRecentlyUsed"}) p.put(flag, p == u.profiles.get(u.profiles.size() - 1));
    }

    private static String number(Map<String, String> in) { return key(in.get("phoneAreaCode"), in.get("phone")); }

    private static String key(String area, String phone) {
        if (area == null || area.isBlank() || phone == null || phone.isBlank()) throw new Refusal(1001, "Missing phone");
        return area.trim().replaceFirst("^\\+", "") + " " + phone.trim();
    }

    private String code(int n, String chars) {
        return random.ints(n, 0, chars.length()).mapToObj(i -> "" + chars.charAt(i)).collect(Collectors.joining());
    }

    private byte[] bytes(int n) { byte[] b = new byte[n]; random.nextBytes(b); return b; }
    private String hex(int n) { return code(n, "0123456789abcdef"); }
    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A flat JSON object: string values unescaped, other values as their text. */
    static Map<String, String> parse(String s) {
        Map<String, String> m = new HashMap<>();
        String str = "\"([^\"\\\\]*+(?:\\\\.[^\"\\\\]*+)*+)\"";
        Matcher x = Pattern.compile(str + "\\s*:\\s*(?:" + str + "|([^,}\\s]+))").matcher(s);
        while (x.find()) m.put(unescape(x.group(1)), x.group(2) != null ? unescape(x.group(2)) : x.group(3).equals("null") ? null : x.group(3));
        return m;
    }

    private static String unescape(String s) {
        return Pattern.compile("\\\\(u\\p{XDigit}{4}|.)").matcher(s).replaceAll(r -> Matcher.quoteReplacement(r.group(1).length() > 1
                ? "" + (char) Integer.parseInt(r.group(1).substring(1), 16) : r.group(1).replace('n', '\n').replace('r', '\r').replace('t', '\t')));
    }

    static String json(Object o) {
        if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
        if (o instanceof Raw) return ((Raw) o).json;
        if (o instanceof Map) return ((Map<?, ?>) o).entrySet().stream().map(e -> json(e.getKey()) + ":" + json(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        if (o instanceof List) return ((List<?>) o).stream().map(MemberServer::json).collect(Collectors.joining(",", "[", "]"));
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }
}
