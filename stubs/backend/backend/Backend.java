// Stands in for the app's own HTTP API (the ApiUrls paths the jobs call): a loopback HTTPS server with in-memory state.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {
    private static Backend instance;

    private final HttpsServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    });
    private final String base;
    private final JsonObject cat;
    private final Map<String, JsonObject> dramas = new LinkedHashMap<>();
    private final Map<String, Function<Req, JsonElement>> routes = new LinkedHashMap<>();
    private final Map<String, User> byToken = new LinkedHashMap<>(), byAccount = new HashMap<>();
    private final Map<String, Integer> watches = new HashMap<>();
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private final Map<String, JsonObject> channelJumps = new HashMap<>();
    private final Map<String, JsonObject> wxTokens = new HashMap<>();
    private String channelFailure;
    private final JsonObject polling, config;
    private JsonObject update;
    private int nextAccid = 10000001;

    private static final class User {
        final String token = UUID.randomUUID().toString().replace("-", ""), accid;
        final Map<String, JsonObject> infos = new LinkedHashMap<>();
        long vipValid;
        int kValue;
        LocalDate kDay = LocalDate.now();
        boolean freshRewarded;
        final TreeSet<LocalDate> signDays = new TreeSet<>();
        final LinkedHashSet<String> collected = new LinkedHashSet<>(), clicked = new LinkedHashSet<>();
        final Map<String, LinkedHashSet<Integer>> liked = new LinkedHashMap<>();
        final LinkedHashMap<String, Integer> history = new LinkedHashMap<>();
        final Map<String, Integer> lockStart = new HashMap<>();

        User(String accid) { this.accid = accid; }
    }

    private final class Req {
        final Map<String, String> p;
        final JsonObject body;
        final User user;

        Req(Map<String, String> p, JsonObject body) {
            this.p = p;
            this.body = body;
            user = byToken.get(get("", "lt", "logintoken", "login_token", "token"));
        }

        String get(String def, String... keys) {
            for (String k : keys) {
                String v = p.get(k);
                if (v != null && !v.isEmpty() && !"null".equals(v)) return v;
            }
            return def;
        }

        int i(String key, int def) {
            try { return Integer.parseInt(get(String.valueOf(def), key).trim()); } catch (NumberFormatException e) { return def; }
        }

        User need() {
            if (user == null) throw new Fail("-10000", "请先登录");
            return user;
        }

        JsonObject drama() {
            JsonObject d = dramas.get(get("", "drama_id", "dramaid"));
            if (d == null) throw new Fail("1", "剧集不存在");
            return d;
        }
    }

    private static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String msg) { super(msg, null, false, false); this.code = code; }
    }

    /** Starts the server once (port from backend.port, key from backend.keystore) and returns it. */
    public static synchronized Backend start() {
        if (instance == null) {
            try {
                instance = new Backend(Integer.getInteger("backend.port", 8443));
            } catch (Exception e) {
                throw new IllegalStateException("backend could not start", e);
            }
        }
        return instance;
    }

    /** Stops the server; its state goes with it. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance.pool.shutdownNow();
            instance = null;
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start();
        Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
        System.out.println("backend stand-in listening on " + b.base());
        new CountDownLatch(1).await();
    }

    private Backend(int port) throws Exception {
        char[] pw = System.getProperty("backend.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        base = "https://127.0.0.1:" + server.getAddress().getPort();
        try (InputStream in = Backend.class.getResourceAsStream("/catalogue.json")) {
            if (in == null) throw new IOException("/catalogue.json is not on the class path");
            cat = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (String src : new String[]{"wxs", "csj"}) {
            if (!cat.has(src)) continue;
            for (JsonElement e : cat.getAsJsonArray(src)) {
                JsonObject d = JsonParser.parseString(e.toString().replace("{base}", base)).getAsJsonObject();
                d.addProperty("source", src);
                dramas.put(d.get("id").getAsString(), d);
            }
        }
        polling = cat.getAsJsonObject("polling").deepCopy();
        config = cat.getAsJsonObject("drama_config").deepCopy();
        routes();
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    // ---------- hooks for tests ----------

    public String base() { return base; }

    /** Signs in (creating on first use) the account of that user type, as a third-party login would; returns its token. */
    public synchronized String login(String accountName, int usertype) { return account(String.valueOf(usertype), accountName, null, null).token; }

    /** WeChat user n (1, 2, ...) of that app, as /sns/userinfo answers it. */
    public synchronized JsonObject wechatUser(String appId, int n) { return wxUser(appId, n); }

    /** Puts a followed drama in that user's follow list, as the app's collect call does. */
    public synchronized void follow(String token, String dramaId) { user(token).collected.add(dramaId); }

    /** Puts a watched episode at the top of that user's history, as the app's watch log does. */
    public synchronized void watched(String token, String dramaId, int episode) {
        user(token).history.remove(dramaId);
        user(token).history.put(dramaId, episode);
    }

    public synchronized void setVip(String token, long validUntilMillis) { user(token).vipValid = validUntilMillis; }

    /** The raw polling answer, live: change it to change what the app gets next. */
    public synchronized JsonObject polling() { return polling; }

    public synchronized void setSwitch(String key, boolean on) {
        JsonObject o = new JsonObject();
        o.addProperty("onoff", on);
        polling.add(key, o);
    }

    /** The drama config (unlock_num, lock_start_num, ad_unlock_interval, k_less_value, show_vip), live. */
    public synchronized JsonObject config() { return config; }

    /** A newer version for the update check; null clears it. */
    public synchronized void setUpdate(String version, String updateType, String des) {
        if (version == null) {
            update = null;
            return;
        }
        update = new JsonObject();
        update.addProperty("update2v", version);
        update.addProperty("update_type", updateType);
        update.addProperty("des", des);
        update.addProperty("url", base + "/apk/zhuiju-" + version + ".apk");
    }

    /** The channel's first jump ("" is any channel). */
    public synchronized void setChannelJump(String channel, String dramaId, String source, String jumpUrl, String jumpType) {
        JsonObject o = new JsonObject();
        o.addProperty("drama_id", dramaId);
        o.addProperty("source", source);
        o.addProperty("jump_url", jumpUrl);
        o.addProperty("jump_type", jumpType);
        channelJumps.put(channel, o);
    }

    /** The channel lookup answers this failure message (null: answers again). */
    public synchronized void setChannelFailure(String msg) { channelFailure = msg; }

    /** Received log entries of one kind: "topon", "operate" or "error". */
    public synchronized List<JsonObject> logs(String kind) { return new ArrayList<>(logs.getOrDefault(kind, Collections.emptyList())); }

    /** A snapshot of a user's state, or null for an unknown token. */
    public synchronized JsonObject userState(String token) {
        User u = byToken.get(token);
        if (u == null) return null;
        JsonObject o = new JsonObject();
        o.addProperty("accid", u.accid);
        o.add("infos", arr(u.infos.values()));
        o.addProperty("vip_valid", u.vipValid);
        o.addProperty("k_value", kValue(u));
        o.addProperty("fresh_rewarded", u.freshRewarded);
        JsonArray signs = new JsonArray();
        u.signDays.forEach(d -> signs.add(d.toString()));
        o.add("sign_days", signs);
        JsonArray coll = new JsonArray();
        u.collected.forEach(coll::add);
        o.add("collected", coll);
        JsonObject liked = new JsonObject(), hist = new JsonObject(), locks = new JsonObject();
        u.liked.forEach((id, eps) -> { JsonArray a = new JsonArray(); eps.forEach(a::add); liked.add(id, a); });
        u.history.forEach(hist::addProperty);
        u.lockStart.forEach(locks::addProperty);
        o.add("liked", liked);
        o.add("history", hist);
        o.add("lock_start", locks);
        return o;
    }

    private User user(String token) {
        User u = byToken.get(token);
        if (u == null) throw new IllegalArgumentException("unknown token " + token);
        return u;
    }

    // ---------- transport ----------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cover/") || path.startsWith("/avatar/")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/apk/")) {
                byte[] apk;
                synchronized (this) { apk = update != null && update.get("url").getAsString().endsWith(path) ? apk(update.get("update2v").getAsString()) : null; }
                if (apk == null) send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "application/vnd.android.package-archive", apk);
            } else if (path.startsWith("/h5/")) {
                String name = path.substring(4).replaceAll("\\.html?$", "");
                JsonObject page = cat.has("h5") ? cat.getAsJsonObject("h5").getAsJsonObject(name) : null;
                if (page == null) send(ex, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, "text/html; charset=utf-8", html(page).getBytes(StandardCharsets.UTF_8));
            } else {
                Function<Req, JsonElement> route = null;
                for (Map.Entry<String, Function<Req, JsonElement>> e : routes.entrySet()) if (path.endsWith(e.getKey())) route = e.getValue();
                if (route == null) {
                    send(ex, 404, "text/plain", "no such api".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> p = new HashMap<>();
                JsonObject body = null;
                form(ex.getRequestURI().getRawQuery(), p);
                InputStream in = ex.getRequestBody();
                if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) flatten(body = JsonParser.parseString(text).getAsJsonObject(), p);
                else form(text, p);
                String packed = p.remove("params");
                if (packed != null && packed.trim().startsWith("{")) flatten(JsonParser.parseString(packed).getAsJsonObject(), p);
                else if (packed != null) form(packed, p);
                JsonElement out;
                synchronized (this) {
                    try {
                        out = route.apply(new Req(p, body));
                    } catch (Fail f) {
                        out = res(f.code, f.getMessage());
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** Top-level values become params; nested objects (the TopOn batch's "param") are merged in too. */
    private static void flatten(JsonObject o, Map<String, String> p) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
            else if (e.getValue().isJsonObject()) flatten(e.getValue().getAsJsonObject(), p);
        }
    }

    private static JsonObject res(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("message", msg);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = res("0", "success");
        o.add("data", data);
        return o;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else o.addProperty((String) kv[i], v == null ? "" : v.toString());
        }
        return o;
    }

    private static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static JsonObject params(Req r) {
        JsonObject o = new JsonObject();
        r.p.forEach(o::addProperty);
        return o;
    }

    private static <T> List<T> newestFirst(Set<T> s) {
        List<T> l = new ArrayList<>(s);
        Collections.reverse(l);
        return l;
    }

    // ---------- catalogue and marks ----------

    private static String str(JsonObject d, String k) { return d.has(k) && !d.get(k).isJsonNull() ? d.get(k).getAsString() : ""; }

    private static int total(JsonObject d) { return d.has("total") ? d.get("total").getAsInt() : 0; }

    private static boolean wxs(JsonObject d) { return "wxs".equals(str(d, "source")); }

    private List<JsonObject> ranked() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        if (cat.has("rank")) for (JsonElement e : cat.getAsJsonArray("rank")) if (dramas.containsKey(e.getAsString())) ids.add(e.getAsString());
        ids.addAll(dramas.keySet());
        List<JsonObject> l = new ArrayList<>();
        for (String id : ids) l.add(dramas.get(id));
        return l;
    }

    private int collects(String id) {
        int n = 0;
        for (User u : byToken.values()) if (u.collected.contains(id)) n++;
        return n;
    }

    private Map<Integer, Integer> likes(String id) {
        Map<Integer, Integer> m = new java.util.TreeMap<>();
        for (User u : byToken.values()) for (int ep : u.liked.getOrDefault(id, new LinkedHashSet<>())) m.merge(ep, 1, Integer::sum);
        return m;
    }

    private int likeTotal(String id) { return likes(id).values().stream().mapToInt(Integer::intValue).sum(); }

    private boolean vip(User u) { return u != null && u.vipValid > System.currentTimeMillis(); }

    private int lockStart(User u, JsonObject d) {
        int def = Math.min(config.get("lock_start_num").getAsInt(), total(d) + 1);
        return u == null ? def : u.lockStart.getOrDefault(str(d, "id"), def);
    }

    private boolean playable(User u, JsonObject d, int ep) { return ep >= 1 && ep <= total(d) && (ep < lockStart(u, d) || vip(u)); }

    private String videoUrl(JsonObject d, int ep) { return str(d, "video").replace("{n}", String.valueOf(ep)); }

    private int lastEpisode(User u, String id) { return u == null ? 1 : u.history.getOrDefault(id, 1); }

    private JsonObject dramaJson(JsonObject d, User u) {
        String id = str(d, "id");
        int ep = lastEpisode(u, id);
        return obj("drama_id", id, "source", str(d, "source"), "title", str(d, "title"), "desc", str(d, "desc"),
                "cover", str(d, "cover"), "total_episode", total(d), "total_like_num", likeTotal(id),
                "total_collect_num", collects(id), "total_watch_num", watches.getOrDefault(id, 0),
                "collected", u != null && u.collected.contains(id) ? 1 : 0, "last_play_episode", ep,
                "last_play_episode_url", wxs(d) && playable(u, d, ep) ? videoUrl(d, ep) : "");
    }

    private JsonElement list(Req r, Iterable<String> ids, Map<String, Integer> episodes) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            JsonObject d = dramas.get(id);
            if (d == null) continue;
            JsonObject o = dramaJson(d, r.user);
            o.addProperty("episode", episodes.getOrDefault(id, lastEpisode(r.user, id)));
            a.add(o);
        }
        return ok(a);
    }

    private JsonElement page(List<JsonObject> all, int page, int size, User u) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.size(), page * size); i++) a.add(dramaJson(all.get(i), u));
        return a;
    }

    private int kValue(User u) {
        if (!LocalDate.now().equals(u.kDay)) {
            u.kDay = LocalDate.now();
            u.kValue = 0;
        }
        return u.kValue;
    }

    private JsonObject member(User u) {
        return obj("is_vip", vip(u) ? 1 : 0, "valid", u.vipValid, "k_value", kValue(u), "k_less_value", config.get("k_less_value").getAsInt());
    }

    // ---------- accounts ----------

    private User account(String usertype, String accountName, String nickname, String figureurl) {
        User u = byAccount.get(usertype + ":" + accountName);
        if (u == null) {
            u = new User(String.valueOf(nextAccid++));
            byToken.put(u.token, u);
            addInfo(u, usertype, accountName, nickname, figureurl);
        }
        return u;
    }

    private void addInfo(User u, String usertype, String accountName, String nickname, String figureurl) {
        String nick = nickname != null ? nickname : ("0".equals(usertype) ? "游客" : "用户") + u.accid.substring(u.accid.length() - 4);
        u.infos.put(usertype, obj("sex", "0", "usertype", usertype, "nickname", nick,
                "figureurl", figureurl != null ? figureurl : base + "/avatar/" + u.accid + ".png", "accountname", accountName,
                "createtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        byAccount.put(usertype + ":" + accountName, u);
    }

    private JsonObject loginData(User u, boolean first) {
        JsonObject info = obj("accid", u.accid, "mid", "m" + u.accid, "mobile", "", "info", arr(u.infos.values()));
        return ok(obj("login_token", u.token, "tsid", UUID.randomUUID().toString().replace("-", ""),
                "invite_code", Long.toString(Long.parseLong(u.accid) * 7 + 13, 36).toUpperCase(Locale.ROOT),
                "have_invited", "0", "first_login", first ? "1" : "0", "userinfo", info, "member_info", member(u)));
    }

    private JsonElement loginOther(Req r) {
        String usertype = r.get("2", "usertype", "platform");
        String account = r.get("", "unionid", "accountname", "openid");
        if (account.isEmpty()) throw new Fail("1", "授权失败，请重试");
        boolean first = !byAccount.containsKey(usertype + ":" + account);
        User u = account(usertype, account, r.get(null, "nickname"), r.get(null, "figureurl", "headimgurl"));
        return loginData(u, first);
    }

    // ---------- WeChat's OAuth web API (/sns): the codes are those the WeChat SDK stand-in issues ----------

    private static String hash(String s) { return UUID.nameUUIDFromBytes(s.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""); }

    /** The WeChat user a code names: <user>x<16 hex><16 hex of the app id and the rest>; 0 when the code was not issued for the app. */
    private static int wxCodeUser(String appId, String code) {
        int x = code.indexOf('x');
        if (x < 1 || code.length() != x + 33 || !code.substring(x + 17).equals(hash(appId + "|" + code.substring(0, x + 17)).substring(0, 16))) return 0;
        try { return Integer.parseInt(code.substring(0, x)); } catch (NumberFormatException e) { return 0; }
    }

    private JsonObject wxUser(String appId, int n) {
        return obj("openid", "o" + hash(appId + "|" + n).substring(0, 27), "nickname", "微信用户" + n, "sex", 1 + n % 2, "province", "", "city", "",
                "country", "CN", "headimgurl", base + "/avatar/wx" + n + ".png", "privilege", new JsonArray(), "unionid", "u" + hash("union|" + n).substring(0, 27));
    }

    // ---------- sign-in ----------

    private JsonObject signData(User u) {
        LocalDate today = LocalDate.now();
        boolean signed = u.signDays.contains(today);
        int streak = 0;
        for (LocalDate d = signed ? today : today.minusDays(1); u.signDays.contains(d); d = d.minusDays(1)) streak++;
        JsonArray rewards = cat.getAsJsonArray("sign_rewards");
        int days = rewards.size(), now = signed ? (streak - 1) % days + 1 : streak % days + 1;
        JsonArray list = new JsonArray();
        for (int i = 1; i <= days; i++) {
            int sec = rewards.get(i - 1).getAsInt();
            list.add(obj("status", i < now || (i == now && signed) ? 2 : i == now ? 1 : 0, "free_time", sec, "fre_time_str", sec / 60 + "分钟"));
        }
        return obj("sign_status", signed ? 2 : 1, "now_days", now, "sign_list", list, "award", list.get(now - 1));
    }

    // ---------- endpoints ----------

    private void routes() {
        routes.put("/index/get_classify_list", r -> {
            JsonArray tabs = cat.getAsJsonArray("tabs").deepCopy();
            Set<String> labels = new LinkedHashSet<>();
            tabs.forEach(t -> labels.add(t.getAsJsonObject().get("label").getAsString()));
            for (JsonObject d : dramas.values()) {
                String c = str(d, "category");
                if (!wxs(d) && !c.isEmpty() && labels.add(c)) tabs.add(obj("label", c, "source", "csj"));
            }
            return ok(obj("classify_list", tabs));
        });
        routes.put("/index/get_hot_tab_list_v2", r -> {
            int page = Math.max(1, r.i("page_num", 1)), size = Math.max(1, r.i("page_size", 5));
            List<JsonObject> all = ranked();
            JsonArray sections = new JsonArray();
            for (int k = 0, pos = 0; pos < all.size() && k < page * size; k++) {
                int type = k == 0 ? 1 : k % 2 == 1 ? 2 : 3, n = type == 2 ? 3 : 1;
                if (k >= (page - 1) * size) sections.add(obj("type", type, "lists", page(all.subList(pos, Math.min(all.size(), pos + n)), 1, n, r.user)));
                pos += n;
            }
            return ok(obj("lists", sections));
        });
        routes.put("/index/get_hot_list", r -> {
            List<JsonObject> csj = new ArrayList<>();
            for (JsonObject d : ranked()) if (!wxs(d)) csj.add(d);
            csj.sort((a, b) -> watches.getOrDefault(str(b, "id"), 0) - watches.getOrDefault(str(a, "id"), 0));
            return ok(obj("hot_list", page(csj, 1, csj.size(), r.user)));
        });
        routes.put("/index_wxs/drama_list", r -> {
            String label = r.get("", "label");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject d : dramas.values()) {
                if (wxs(d) && (label.isEmpty() || d.has("labels") && d.getAsJsonArray("labels").toString().contains("\"" + label + "\""))) hits.add(d);
            }
            return ok(page(hits, Math.max(1, r.i("page_num", 1)), Math.max(1, r.i("page_size", 5)), r.user));
        });
        routes.put("/index/search", r -> {
            String q = r.get("", "search_txt", "keyword").trim().toLowerCase(Locale.ROOT), src = r.get("", "source");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject d : ranked()) {
                String text = (str(d, "title") + " " + str(d, "desc") + " " + (d.has("labels") ? d.get("labels") : "") + " " + str(d, "category")).toLowerCase(Locale.ROOT);
                if (!q.isEmpty() && text.contains(q) && (src.isEmpty() || src.equals(str(d, "source")))) hits.add(d);
            }
            return ok(obj("search_list", page(hits, Math.max(1, r.i("page_num", 1)), Math.max(1, r.i("page_size", 10)), r.user)));
        });
        routes.put("/index/get_rank_list", r -> {
            JsonArray a = new JsonArray();
            List<JsonObject> all = ranked();
            for (int i = 0; i < all.size(); i++) {
                JsonObject o = dramaJson(all.get(i), r.user);
                o.addProperty("rank", i + 1);
                a.add(o);
            }
            return ok(obj("rank_list", a));
        });
        routes.put("/index/batch_get_lcw", r -> {
            JsonObject data = new JsonObject();
            for (String pair : r.get("", "drama_str").split(",")) {
                int dash = pair.lastIndexOf('-');
                String id = (dash > 0 ? pair.substring(0, dash) : pair).trim();
                if (id.isEmpty()) continue;
                JsonObject d = dramas.get(id);
                data.add(id, obj("source", d == null ? "csj" : str(d, "source"), "total_like_num", likeTotal(id),
                        "total_collect_num", collects(id), "total_watch_num", watches.getOrDefault(id, 0),
                        "collected", r.user != null && r.user.collected.contains(id) ? 1 : 0, "last_play_episode", lastEpisode(r.user, id)));
            }
            return ok(data);
        });
        routes.put("/index/get_drama_infos", r -> {
            JsonObject d = r.drama(), o = dramaJson(d, r.user);
            String id = str(d, "id");
            JsonArray liked = new JsonArray();
            if (r.user != null) r.user.liked.getOrDefault(id, new LinkedHashSet<>()).forEach(liked::add);
            JsonObject detail = new JsonObject();
            likes(id).forEach((ep, n) -> detail.addProperty(String.valueOf(ep), n));
            o.addProperty("lock_episode_start", lockStart(r.user, d));
            o.add("like_episode", liked);
            o.add("drama_lcw", obj("collect", collects(id), "watch", watches.getOrDefault(id, 0), "like", obj("total", likeTotal(id), "detail", detail)));
            return ok(o);
        });
        routes.put("/index_wxs/get_episode_url", r -> {
            JsonObject d = r.drama();
            int ep = r.i("episode", 1);
            if (!wxs(d) || ep < 1 || ep > total(d)) throw new Fail("1", "没有这一集");
            if (!playable(r.user, d, ep)) throw new Fail("2", "该集尚未解锁");
            return ok(obj("drama_id", str(d, "id"), "episode", ep, "url", videoUrl(d, ep)));
        });
        routes.put("/index/drama_config", r -> ok(config.deepCopy()));
        routes.put("/index/unlock_episode", r -> {
            User u = r.need();
            JsonObject d = r.drama();
            int kLess = config.get("k_less_value").getAsInt(), k = kValue(u);
            if (("1".equals(r.get("0", "vip_unlock")) || "2".equals(r.get("1", "playtype"))) && !vip(u)) throw new Fail("6", "会员状态已变化");
            boolean useK = "1".equals(r.get("0", "use_k"));
            if (useK && k < kLess) {
                JsonObject o = res("7", "今日免广告解锁次数未达到");
                o.add("data", obj("k_value", k, "k_less_value", kLess));
                return o;
            }
            int start = lockStart(u, d), next = Math.min(start + config.get("unlock_num").getAsInt(), total(d) + 1);
            JsonObject urls = new JsonObject();
            if (r.i("episode", start) >= start && start <= total(d)) {
                u.lockStart.put(str(d, "id"), next);
                if (!useK && "1".equals(r.get("1", "playtype"))) u.kValue = k + 1;
                if (wxs(d)) for (int ep = start; ep < next; ep++) urls.addProperty(String.valueOf(ep), videoUrl(d, ep));
            }
            return ok(obj("lock_episode_start", lockStart(u, d), "unlock_episode_urls", urls, "k_value", kValue(u), "k_less_value", kLess));
        });
        routes.put("/index/collection", r -> {
            User u = r.need();
            String id = str(r.drama(), "id");
            u.collected.remove(id);
            if ("1".equals(r.get("0", "collected"))) u.collected.add(id);
            return ok(obj("collected", u.collected.contains(id) ? 1 : 0, "total_collect_num", collects(id)));
        });
        routes.put("/index/mark_like_log", r -> {
            User u = r.need();
            String id = str(r.drama(), "id");
            int ep = r.i("episode", 1);
            LinkedHashSet<Integer> eps = u.liked.computeIfAbsent(id, x -> new LinkedHashSet<>());
            eps.remove(ep);
            if ("1".equals(r.get("0", "like"))) eps.add(ep);
            if (eps.isEmpty()) u.liked.remove(id);
            return ok(obj("like", eps.contains(ep) ? 1 : 0, "total_like_num", likeTotal(id)));
        });
        routes.put("/index/mark_watch_log", r -> {
            User u = r.need();
            JsonObject d = r.drama();
            String id = str(d, "id");
            u.history.remove(id);
            u.history.put(id, Math.max(1, Math.min(total(d), r.i("episode", 1))));
            watches.merge(id, 1, Integer::sum);
            return ok(obj("total_watch_num", watches.get(id)));
        });
        routes.put("/index/collection_list", r -> list(r, newestFirst(r.need().collected), Collections.emptyMap()));
        routes.put("/index/recorded", r -> list(r, newestFirst(r.need().history.keySet()), r.user.history));
        routes.put("/index/like_list", r -> {
            Map<String, Integer> lastLiked = new HashMap<>();
            r.need().liked.forEach((id, eps) -> lastLiked.put(id, newestFirst(eps).get(0)));
            return list(r, newestFirst(r.user.liked.keySet()), lastLiked);
        });
        routes.put("/index/mark_offline_drama", r -> {
            String id = str(r.drama(), "id");
            if (r.user != null) {
                r.user.clicked.remove(id);
                r.user.clicked.add(id);
            }
            return ok(obj("drama_id", id));
        });
        routes.put("/index/dramaid_for_channel", r -> {
            if (channelFailure != null) throw new Fail("1", channelFailure);
            JsonObject j = channelJumps.getOrDefault(r.get("", "channel", "dyqid", "appqid"), channelJumps.get(""));
            return ok(j != null ? j.deepCopy() : obj("drama_id", "", "source", "", "jump_url", "", "jump_type", ""));
        });
        routes.put("/gamefunction_logs/drama/operatelog", r -> {
            if (r.get("", "dramaid").isEmpty() || r.get("", "operate").isEmpty()) throw new Fail("1", "缺少 dramaid 或 operate");
            logs.computeIfAbsent("operate", x -> new ArrayList<>()).add(params(r));
            return ok(new JsonObject());
        });
        routes.put("/gamefunction_logs/qtzb/errorlog", r -> {
            logs.computeIfAbsent("error", x -> new ArrayList<>()).add(params(r));
            return ok(new JsonObject());
        });
        routes.put("/topOnLog/sdkbatch", r -> {
            if (r.body == null || !r.body.has("content") || !r.body.get("content").isJsonArray()) return obj("status", "1", "msg", "content missing");
            JsonArray content = r.body.getAsJsonArray("content");
            for (JsonElement e : content) if (e.isJsonObject()) logs.computeIfAbsent("topon", x -> new ArrayList<>()).add(e.getAsJsonObject());
            return obj("status", "0", "msg", "success", "count", content.size());
        });
        routes.put("/member/user_info", r -> ok(obj("member_info", member(r.need()))));
        routes.put("/sign/index/index", r -> ok(signData(r.need())));
        routes.put("/sign/index/sign", r -> {
            User u = r.need();
            if (!u.signDays.add(LocalDate.now())) throw new Fail("1", "今日已签到");
            return ok(signData(u));
        });
        routes.put("/activity/freshreward_v2/index", r -> ok(obj("status", r.need().freshRewarded ? 2 : 1, "free_time", cat.get("fresh_reward").getAsInt())));
        routes.put("/activity/freshreward_v2/mark_reward", r -> {
            User u = r.need();
            if (u.freshRewarded) throw new Fail("1", "新人奖励已领取");
            u.freshRewarded = true;
            return ok(obj("status", 2, "free_time", cat.get("fresh_reward").getAsInt()));
        });
        routes.put("/update/androidupdate/android", r -> {
            String have = r.get("", "appver", "version", "versionname");
            JsonObject o = new JsonObject();
            if (update == null || !have.isEmpty() && compareVersions(update.get("update2v").getAsString(), have) <= 0) {
                o.addProperty("code", 1);
                o.addProperty("msg", "已是最新版本");
            } else {
                o.addProperty("code", 0);
                o.addProperty("msg", "success");
                o.add("data", update.deepCopy());
            }
            return o;
        });
        routes.put("/config/floor_ecpm_conf/index", r -> ok(cat.get("floor_ecpm").deepCopy()));
        routes.put("/app-control/polling.config", r -> polling.deepCopy());
        routes.put("/login/main_login/loginwithtoken", r -> {
            User u = byToken.get(r.get("", "lt"));
            if (u == null) throw new Fail("1", "登录已失效，请重新登录");
            return loginData(u, false);
        });
        routes.put("/login/main_login/loginwithotheraccount", this::loginOther);
        // A code here can be exchanged any number of times and always yields the same token.
        // WeChat, unlike this stub, accepts each code once and only for a few minutes.
        routes.put("/sns/oauth2/access_token", r -> {
            String appId = r.get("", "appid");
            int n = wxCodeUser(appId, r.get("", "code"));
            // Only the presence of a secret is checked here. WeChat's access_token endpoint also
            // rejects a secret that does not belong to the app id.
            if (r.get("", "secret").isEmpty()) return obj("errcode", 41004, "errmsg", "appsecret missing");
            if (n < 1 || !"authorization_code".equals(r.get("", "grant_type"))) return obj("errcode", 40029, "errmsg", "invalid code");
            JsonObject u = wxUser(appId, n);
            String token = hash("token|" + r.get("", "code"));
            wxTokens.put(token, u);
            return obj("access_token", token, "expires_in", 7200, "refresh_token", hash("refresh|" + token), "openid", u.get("openid").getAsString(),
                    "scope", "snsapi_userinfo", "unionid", u.get("unionid").getAsString());
        });
        routes.put("/sns/userinfo", r -> {
            // Tokens in wxTokens stay valid until the backend stops, whatever expires_in says.
            // WeChat stops accepting an access token once its lifetime has passed.
            JsonObject u = wxTokens.get(r.get("", "access_token"));
            if (u == null || !u.get("openid").getAsString().equals(r.get("", "openid"))) return obj("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
            return u.deepCopy();
        });
        routes.put("/login/visitor_login/login", r -> {
            String device = r.get(UUID.randomUUID().toString(), "deviceid", "device_id");
            boolean first = !byAccount.containsKey("0:" + device);
            return loginData(account("0", device, null, null), first);
        });
        routes.put("/login/account_api/bind_other", r -> {
            User u = r.need();
            String usertype = r.get("2", "usertype", "platform"), account = r.get("", "unionid", "accountname", "openid");
            if ("0".equals(r.get("1", "bind")) || "1".equals(r.get("0", "unbind"))) {
                JsonObject old = u.infos.remove(usertype);
                if (old != null) byAccount.remove(usertype + ":" + old.get("accountname").getAsString());
                return loginData(u, false);
            }
            if (account.isEmpty()) throw new Fail("1", "授权失败，请重试");
            User owner = byAccount.get(usertype + ":" + account);
            if (owner != null && owner != u) throw new Fail("1", "该账号已绑定其他用户");
            addInfo(u, usertype, account, r.get(null, "nickname"), r.get(null, "figureurl", "headimgurl"));
            return loginData(u, false);
        });
        routes.put("/login/visitor_login/loginname_usertype_is_exist", r ->
                ok(obj("status", byAccount.containsKey(r.get("2", "usertype") + ":" + r.get("", "accountname")))));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(String s) {
        try { return Integer.parseInt(s.replaceAll("\\D", "")); } catch (NumberFormatException e) { return 0; }
    }

    // ---------- files ----------

    /** A plain cover / avatar picture, its colour taken from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
        float hue = (path.hashCode() & 0xffff) / 65535f;
        for (int y = 0; y < 160; y++) {
            int c = Color.HSBtoRGB(hue, 0.55f, y < 110 ? 0.85f : 0.45f);
            for (int x = 0; x < 120; x++) img.setRGB(x, y, c);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The update's package: bytes made from its version, so a download has a body and a length. */
    private static byte[] apk(String version) {
        byte[] b = new byte[256 * 1024];
        new Random(version.hashCode()).nextBytes(b);
        return b;
    }

    private static String html(JsonObject page) {
        String title = str(page, "title");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1><p>" + str(page, "body") + "</p></body></html>";
    }
}
