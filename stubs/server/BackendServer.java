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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
    private final Map<String, Map<String, Object>> accounts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, String> agreements = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;
    private volatile Map<String, String> lastHeaders = Collections.emptyMap();
    private volatile String lastPath;
    private int nextUid = 20001;

    @SuppressWarnings("unchecked")
    public BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) throw new IllegalStateException("resource /server/seed.json not found");
        Map<String, Object> seed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        for (Object a : (List<Object>) seed.get("accounts")) addAccount((Map<String, Object>) a);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("agreements")).entrySet())
            putAgreement(e.getKey(), (String) e.getValue());

        route("/client/agreement/getAgreement", (p, ex) -> {
            String html = agreements.get(p.get("type"));
            if (html == null) throw new Fail(404, "no agreement of type " + p.get("type"));
            return Collections.singletonMap("content", html);
        });
    }

    private void route(String path, Handler h) { routes.put(path, h); }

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

    public String lastPath() { return lastPath; }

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
        lastPath = path;
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            Handler h = routes.get(path);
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
        byte[] out = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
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
            JsonObject o;
            try { o = JsonParser.parseString(body).getAsJsonObject(); }
            catch (RuntimeException e) { throw new Fail(400, "body is not a JSON object"); }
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
