// Stand-in for the app's backend REST server (the host behind Api.Url.BASE_URL): an in-memory HTTP server on
// 127.0.0.1 for the start command and tests.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    /** A path handler: returns the reply's data, or throws {@link Fail}. */
    interface Handler { Object handle(Map<String, String> p, HttpExchange ex) throws Exception; }

    /** A failure reply: {"code":code,"msg":msg,"data":null}. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    final Map<String, Map<String, Object>> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> agreements = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Map<String, Object>> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    final List<Map<String, Object>> records = Collections.synchronizedList(new ArrayList<>());
    final Map<String, String> codes = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Object> version = new LinkedHashMap<>();
    private final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    final Random random = new Random();
    final Map<String, Handler> routes = new LinkedHashMap<>();
    /** Family links, {mainUserId, familyUserId, fmNickName: the main user's name for the member, relation}; seed "links". */
    final List<Map<String, Object>> links = Collections.synchronizedList(new ArrayList<>());
    /** The watches by IMEI, each with "uid", its wearer, while it is bound; seed "devices". */
    final Map<String, Map<String, Object>> devices = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each user's settings by uid: alerts, SOS numbers ("sos") and the rest of /user/config; seed "configs". */
    final Map<String, Map<String, Object>> configs = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The health-data paths and their records. */
    public final DataRoutes data;
    private HttpServer server;
    private ExecutorService executor;
    private volatile Map<String, String> lastHeaders = Collections.emptyMap();
    private int nextUid = 20001;
    /** The watches, their settings and the commands they took. */
    public final DeviceRoutes watch;

    @SuppressWarnings("unchecked")
    public BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) throw new IllegalStateException("resource /server/seed.json not found");
        Map<String, Object> seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        for (Object a : (List<Object>) seed.get("accounts")) addAccount((Map<String, Object>) a);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("agreements")).entrySet())
            putAgreement(e.getKey(), (String) e.getValue());

        for (Object o : (List<Object>) seed.get("orders")) addOrder((Map<String, Object>) o);
        for (Object r : (List<Object>) seed.get("records")) records.add((Map<String, Object>) r);
        version.putAll((Map<String, Object>) seed.get("version"));
        for (Object l : (List<Object>) seed.get("links")) links.add(new LinkedHashMap<>((Map<String, Object>) l));
        for (Object d : (List<Object>) seed.get("devices")) devices.put(str(((Map<String, Object>) d).get("imei")), new LinkedHashMap<>((Map<String, Object>) d));
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("configs")).entrySet())
            configs.put(e.getKey(), new LinkedHashMap<>((Map<String, Object>) e.getValue()));
        data = new DataRoutes(this, seed);
        new BodyDataRoutes(this, seed);
        new FamilyRoutes(this, (Map<String, Object>) seed.get("family"));
        new HomeRoutes(this, data, seed);
        new BloodSugarRoutes(this, data);
        new HealthDocRoutes(this);
        new EcgRoutes(this);

        route("/client/agreement/getAgreement", (p, ex) -> {
            String html = agreements.get(p.get("type"));
            if (html == null) throw new Fail(404, "no agreement of type " + p.get("type"));
            return Collections.singletonMap("content", html);
        });
        route("/user/login/sendSmsCode", (p, ex) -> makeCode(need(p, "phone")));
        route("/user/login/sendMailCode", (p, ex) -> makeCode(need(p, "email")));
        route("/user/login/mailCodeVerify", (p, ex) -> checkCode(need(p, "email"), p.get("verifyCode")));
        route("/user/login/sendResetSMS", (p, ex) -> find("phone", need(p, "phone")) != null && makeCode(p.get("phone")) != null);
        route("/user/login/login", (p, ex) -> {
            String type = need(p, "loginType");
            Map<String, Object> a;
            if (type.equals("2")) {
                checkCode(need(p, "phone"), p.get("smsVerifyCode"));
                a = find("phone", p.get("phone"));
                if (a == null) a = addAccount(new LinkedHashMap<>(Collections.singletonMap("phone", p.get("phone"))));
            } else {
                String key = type.equals("6") ? "email" : "phone";
                a = find(key, need(p, key));
                if (a == null || !need(p, "password").equals(a.get("password"))) throw new Fail(401, "wrong " + key + " or password");
            }
            return signIn(a);
        });
        route("/user/login/getWxInfo", (p, ex) -> {
            // WeChat's sign-in trades the code for an openid at WeChat's servers; here the openid
            // is built from the code itself, so the same code always gives the same account.
            String openId = "wx-" + need(p, "code");
            Map<String, Object> a = find("wxOpenId", openId);
            return signIn(a != null ? a : addAccount(new LinkedHashMap<>(Collections.singletonMap("wxOpenId", openId))));
        });
        route("/user/update/user/account", (p, ex) -> {
            Map<String, Object> a = signedIn(ex);
            if (find("wxOpenId", "wx-" + need(p, "code")) != null) throw new Fail(409, "this WeChat is bound to another account");
            a.put("wxOpenId", "wx-" + p.get("code"));
            return "WeChat bound";
        });
        route("/user/login/register", (p, ex) -> {
            checkCode(need(p, "email"), p.get("verifyCode"));
            if (find("email", p.get("email")) != null) throw new Fail(409, "this e-mail is already registered");
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("email", p.get("email"));
            a.put("password", need(p, "password"));
            return signIn(addAccount(a));
        });
        route("/user/login/resetPwd", (p, ex) -> {
            checkCode(need(p, "phone"), p.get("verifyCode"));
            find("phone", p.get("phone")).put("password", need(p, "password"));
            return "password reset";
        });
        route("/user/info/updateBasic", (p, ex) -> {
            Map<String, Object> a = signedIn(ex);
            for (String k : new String[]{"sex", "birthday", "height", "weight", "m62"})
                if (p.containsKey(k)) a.put(k, k.equals("birthday") ? p.get(k) : (Object) Double.valueOf(p.get(k)));
            return user(a);
        });
        route("/user/login/accountSecurityStatus", (p, ex) -> {
            Map<String, Object> a = accounts.get(need(p, "uid"));
            if (a == null) throw new Fail(404, "no account " + p.get("uid"));
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("wxBindStatus", a.get("wxOpenId") == null ? 0 : 1);
            status.put("setPasswordStatus", a.get("password") == null ? 0 : 1);
            return status;
        });
        route("/user/login/restPwdWithOldPwd", (p, ex) -> {
            Map<String, Object> a = signedIn(ex);
            if (!a.get("uid").equals(p.get("uid")) || !need(p, "oldPassword").equals(a.get("password"))) return false;
            a.put("password", need(p, "password"));
            return true;
        });
        route("/user/login/closeAccount", (p, ex) -> {
            if (!signedIn(ex).get("uid").equals(p.get("userId"))) throw new Fail(403, "not your account");
            accounts.remove(p.get("userId"));
            log("account " + p.get("userId") + " closed");
            return "account closed";
        });
        route("/client/suggest/", (p, ex) -> {
            feedback.add(signedIn(ex).get("uid") + ": " + need(p, "content"));
            return "thank you";
        });
        route("/system/config/configKey/androidVersion", (p, ex) -> {
            Map<String, Object> v = new LinkedHashMap<>(version);
            v.put("downloadUrl", url() + "/app/download/iben_health_" + v.get("versionName") + ".apk");
            return v;
        });
        route("/app/download/iben_health_" + version.get("versionName") + ".apk", (p, ex) -> apk());
        route("/share/getUserSessionId", (p, ex) -> {
            signedIn(ex);
            return "session-" + need(p, "uid") + "-" + Long.toHexString(random.nextLong());
        });
        route("/userMembership/queryUserAllMemberBenefits", (p, ex) -> {
            Map<String, Object> a = accounts.get(need(p, "uid"));
            return a == null || a.get("benefits") == null ? Collections.emptyList() : a.get("benefits");
        });
        route("/share/speech/dailyReport", (p, ex) -> dailyReport(need(p, "uid"), need(p, "date")));
        route("/rechargeOrder/getOrderById", (p, ex) -> order(p));
        route("/alipay/appPay", (p, ex) -> {
            // Alipay's SDK takes a signed order string, but this one is unsigned.
            Map<String, Object> o = order(p);
            o.put("paymentMethod", 3);
            return "orderId=" + o.get("orderId") + "&amount=" + str(o.get("amount"));
        });
        route("/wxpay/appPay", (p, ex) -> {
            Map<String, Object> o = order(p);
            o.put("paymentMethod", 1);
            // WeChat Pay's request also needs the app id, partner id, package and sign; only these
            // three are given here.
            Map<String, Object> req = new LinkedHashMap<>();
            req.put("prepayid", "prepay-" + o.get("orderId"));
            req.put("noncestr", Long.toHexString(System.nanoTime()));
            req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            return req;
        });
        new ProfileRoutes(this, (Map<String, Object>) seed.get("profile"));
        watch = new DeviceRoutes(this, (Map<String, Object>) seed.get("watch"));
    }

    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) throw new Fail(400, key + " is missing");
        return v;
    }

    /** Makes a verification code for a phone or e-mail, keeps it and logs it, as an SMS or e-mail would deliver it. */
    String makeCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        log("verification code for " + to + ": " + code);
        return "code sent";
    }

    /** The last code made for a phone or e-mail. */
    public String code(String to) { return codes.get(to); }

    String checkCode(String to, String code) {
        if (code == null || !code.equals(codes.get(to))) throw new Fail(400, "wrong verification code");
        return "code verified";
    }

    Map<String, Object> find(String key, String value) {
        synchronized (accounts) {
            for (Map<String, Object> a : accounts.values()) if (value.equals(a.get(key))) return a;
        }
        return null;
    }

    Map<String, Object> signedIn(HttpExchange ex) {
        Map<String, Object> a = currentAccount(ex);
        if (a == null) throw new Fail(401, "please log in");
        return a;
    }

    private Map<String, Object> signIn(Map<String, Object> a) {
        a.put("token", "token-" + a.get("uid") + "-" + Long.toHexString(random.nextLong()));
        return user(a);
    }

    /** An account as the app sees it: without its password. */
    static Map<String, Object> user(Map<String, Object> a) {
        Map<String, Object> u = new LinkedHashMap<>(a);
        u.remove("password");
        u.remove("benefits");
        return u;
    }

    /** The link from [main] to [member]; a 404 failure if there is none. */
    Map<String, Object> link(String main, String member) {
        synchronized (links) {
            for (Map<String, Object> l : links)
                if (main.equals(str(l.get("mainUserId"))) && member.equals(str(l.get("familyUserId")))) return l;
        }
        throw new Fail(404, "no family link " + main + " -> " + member);
    }

    /** The links of [main], oldest first. */
    List<Map<String, Object>> linksOf(String main) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (links) {
            for (Map<String, Object> l : links) if (main.equals(str(l.get("mainUserId")))) out.add(l);
        }
        return out;
    }

    /** The watch [uid] wears, or null. */
    Map<String, Object> deviceOf(String uid) {
        synchronized (devices) {
            for (Map<String, Object> d : devices.values()) if (uid.equals(str(d.get("uid")))) return d;
        }
        return null;
    }

    /** [uid]'s settings, empty at first. */
    Map<String, Object> config(String uid) { return configs.computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>())); }

    public void addOrder(Map<String, Object> order) { orders.put(str(order.get("orderId")), new LinkedHashMap<>(order)); }

    private Map<String, Object> order(Map<String, String> p) {
        Map<String, Object> o = orders.get(need(p, "orderId"));
        if (o == null) throw new Fail(404, "no order " + p.get("orderId"));
        return o;
    }

    /** A day's measurements of a user, read out as sentences: each kind's count and average. */
    private String dailyReport(String uid, String date) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        synchronized (records) {
            for (Map<String, Object> r : records)
                if (uid.equals(str(r.get("uid"))) && String.valueOf(r.get("time")).startsWith(date)) {
                    double[] s = sums.computeIfAbsent(String.valueOf(r.get("type")), k -> new double[2]);
                    s[0]++;
                    s[1] += ((Number) r.get("value")).doubleValue();
                }
        }
        if (sums.isEmpty()) return "";
        StringBuilder text = new StringBuilder("Health report for " + date + ".");
        for (Map.Entry<String, double[]> e : sums.entrySet())
            text.append(String.format(" %s: %d readings, average %.1f.", e.getKey(), (long) e.getValue()[0], e.getValue()[1] / e.getValue()[0]));
        return text.toString();
    }

    /** The latest version's installer: its name line over and over, as big as the seed's size says. */
    private byte[] apk() {
        byte[] line = ("iben_health " + version.get("versionName") + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[((Number) version.get("size")).intValue()];
        for (int i = 0; i < apk.length; i++) apk[i] = line[i % line.length];
        return apk;
    }

    /** The feedback users sent, as "uid: text". */
    public List<String> feedback() { return feedback; }

    void route(String path, Handler h) { routes.put(path, h); }

    public BackendServer start(int port) throws IOException, InterruptedException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        Thread t = new Thread(server::start); // the dispatcher thread inherits daemon status, so it never blocks exit
        t.setDaemon(true);
        t.start();
        t.join();
        log("started at " + url());
        return this;
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    public Map<String, String> lastHeaders() { return lastHeaders; }

    public void putAgreement(String type, String html) { agreements.put(type, html); }

    public synchronized Map<String, Object> addAccount(Map<String, Object> account) {
        Map<String, Object> a = new LinkedHashMap<>(account);
        if (a.get("uid") == null) a.put("uid", String.valueOf(nextUid++));
        accounts.put(str(a.get("uid")), a);
        return a;
    }

    public Map<String, Object> account(String uid) { return accounts.get(uid); }

    /** The signed-in account: header "token" matched against the accounts' tokens; null if none. */
    public Map<String, Object> currentAccount(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        if (token == null) return null;
        synchronized (accounts) {
            for (Map<String, Object> a : accounts.values()) if (token.equals(str(a.get("token")))) return a;
        }
        return null;
    }

    static void log(String s) { System.out.println("[backend] " + s); }

    private void serve(HttpExchange ex) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
            headers.put(e.getKey().toLowerCase(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/admin/")) path = path.substring("/admin".length());
        lastHeaders = headers;
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Handler h = routes.get(path);
            for (Map.Entry<String, Handler> e : routes.entrySet()) // a path that ends with "/" also serves the paths under it
                if (h == null && e.getKey().endsWith("/") && path.startsWith(e.getKey())) h = e.getValue();
            if (h == null) throw new Fail(404, "no such path: " + path);
            Object data = h.handle(params(ex), ex);
            reply.put("code", 200);
            reply.put("msg", "success");
            reply.put("data", data);
        } catch (Fail f) {
            reply.put("code", f.code);
            reply.put("msg", f.getMessage());
            reply.put("data", null);
        } catch (Exception e) {
            reply.put("code", 500);
            reply.put("msg", "server error: " + e);
            reply.put("data", null);
        }
        log(ex.getRequestMethod() + " " + path + " -> " + reply.get("code") + " " + reply.get("msg"));
        boolean file = reply.get("data") instanceof byte[];
        byte[] out = file ? (byte[]) reply.get("data") : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file ? "application/vnd.android.package-archive" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Query parameters merged with the body's (JSON object or form-encoded); all values as strings. */
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.isEmpty()) return p;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().contains("json")) {
            JsonElement all;
            try { all = JsonParser.parseString(body); }
            catch (RuntimeException e) { throw new Fail(400, "body is not JSON"); }
            if (all.isJsonArray()) { p.put("[]", all.toString()); return p; } // a JSON array body, under "[]"
            if (!all.isJsonObject()) throw new Fail(400, "body is not a JSON object");
            JsonObject o = all.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonNull()) continue;
                boolean num = v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber();
                p.put(e.getKey(), num ? v.getAsBigDecimal().stripTrailingZeros().toPlainString()
                        : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else {
            parseForm(body, p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** A value as a string; integral numbers without ".0". */
    static String str(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v) && !((Double) v).isInfinite())
            return String.valueOf(((Double) v).longValue());
        return v == null ? null : String.valueOf(v);
    }

    public static void main(String[] args) throws Exception {
        BackendServer s = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
        Thread.currentThread().join(); // serve until the process is killed
    }
}
