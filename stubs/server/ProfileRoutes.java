// Stand-in for the app's backend (see BackendServer): the profile, family link, SOS, goal and avatar upload paths.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileRoutes {
    private static final String[] BASIC = {"nickName", "userName", "sex", "birthday", "height", "weight", "m62", "avatar"};
    private static final String[] GOALS = {"sleepTarget", "stepTarget", "calorieTarget", "distanceTarget"};

    private final BackendServer server;
    /** Object storage: the uploaded files by key, and the write tokens handed out, by token, to their uid. */
    final Map<String, byte[]> objects = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> writeTokens = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Object> defaultGoals;

    @SuppressWarnings("unchecked")
    ProfileRoutes(BackendServer server, Map<String, Object> seed) {
        this.server = server;
        defaultGoals = (Map<String, Object>) seed.get("defaultGoals");
        new MessageRoutes(server, seed);

        server.route("/family/getFmBasic", (p, ex) -> basic(p, ex));
        server.route("/family/updateFmBasic", (p, ex) -> {
            Map<String, Object> link = member(p, ex);
            Map<String, Object> a = account(p.get("familyUserId"));
            for (String k : BASIC) {
                if (!p.containsKey(k)) continue;
                if (k.equals("nickName") && link != null) link.put("fmNickName", p.get(k));
                else a.put(k, k.equals("sex") ? Long.valueOf(p.get(k)) : k.equals("height") || k.equals("weight") || k.equals("m62")
                        ? (Object) Double.valueOf(p.get(k)) : p.get(k));
            }
            return basic(p, ex);
        });
        // The family and watch areas own /family/unbind and /user/config: these serve only where theirs are missing.
        server.routes.putIfAbsent("/family/unbind", (p, ex) -> {
            String me = str(server.signedIn(ex).get("uid"));
            Map<String, Object> link = server.link(BackendServer.need(p, "mainUserId"), BackendServer.need(p, "familyUserId"));
            if (!me.equals(str(link.get("mainUserId"))) && !me.equals(str(link.get("familyUserId"))))
                throw new BackendServer.Fail(403, "not your family link");
            server.links.remove(link);
            return "unbound";
        });
        server.route("/family/selectMainUserList", (p, ex) -> {
            String me = str(server.signedIn(ex).get("uid"));
            if (!me.equals(p.get("uid"))) throw new BackendServer.Fail(403, "not your account");
            List<Map<String, Object>> followers = new ArrayList<>();
            synchronized (server.links) {
                for (Map<String, Object> l : server.links) {
                    if (!me.equals(str(l.get("familyUserId")))) continue;
                    Map<String, Object> a = server.accounts.get(str(l.get("mainUserId")));
                    if (a == null) continue;
                    Map<String, Object> f = new LinkedHashMap<>();
                    f.put("mainUserId", a.get("uid"));
                    for (String k : new String[]{"nickName", "userName", "phone", "email", "avatar"}) f.put(k, a.get(k));
                    f.put("createTimeMillis", l.get("createTimeMillis"));
                    followers.add(f);
                }
            }
            return followers;
        });
        server.routes.putIfAbsent("/user/config/query", (p, ex) -> config(p, ex));
        server.routes.putIfAbsent("/user/config/update", (p, ex) -> {
            Map<String, Object> c = config(p, ex);
            for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("uid")) c.put(e.getKey(), e.getValue());
            return "settings saved";
        });
        server.route("/user/info/getBasic", (p, ex) -> {
            Map<String, Object> a = account(BackendServer.need(p, "uid"));
            Map<String, Object> goals = new LinkedHashMap<>();
            for (String k : GOALS) goals.put(k, a.containsKey(k) ? a.get(k) : defaultGoals.get(k));
            return goals;
        });
        BackendServer.Handler updateBasic = server.routes.get("/user/info/updateBasic");
        server.route("/user/info/updateBasic", (p, ex) -> {
            Map<String, Object> a = server.signedIn(ex);
            for (String k : GOALS) if (p.containsKey(k)) a.put(k, Long.valueOf(p.get(k)));
            return updateBasic.handle(p, ex);
        });
        BackendServer.Handler resetSms = server.routes.get("/user/login/sendResetSMS");
        server.route("/user/login/sendResetSMS", (p, ex) -> {
            if (!"6".equals(p.get("type"))) return resetSms.handle(p, ex);
            server.signedIn(ex);
            inUse("phone", BackendServer.need(p, "phone"));
            return server.makeCode(p.get("phone")) != null;
        });
        server.route("/user/login/resetPhoneorEmail", (p, ex) -> {
            Map<String, Object> a = server.signedIn(ex);
            if (!str(a.get("uid")).equals(p.get("uid"))) throw new BackendServer.Fail(403, "not your account");
            String key = p.containsKey("phone") ? "phone" : "email";
            String to = BackendServer.need(p, key);
            server.checkCode(to, p.get("code"));
            inUse(key, to);
            a.put(key, to);
            return key + " changed";
        });
        server.route("/tool/aliyun/getSTSToken", (p, ex) -> {
            String uid = str(server.signedIn(ex).get("uid"));
            String token = "sts-" + Long.toHexString(server.random.nextLong());
            writeTokens.put(token, uid);
            Map<String, Object> t = new LinkedHashMap<>();
            t.put("securityToken", token);
            t.put("uploadPath", "/tool/oss/putObject");
            t.put("dir", "avatar/");
            return t;
        });
        // Alibaba Cloud OSS's PutObject takes the file's raw bytes as the body of an HTTP PUT to
        // the bucket and accepts it only with a request signature made from temporary STS keys
        // that expire. This stub reads the bytes as Base64 from the "content" parameter and checks
        // only two things: that the token is one getSTSToken handed out (these tokens never expire
        // here), and that the key lies under "avatar/<that token's uid>/". It then keeps the bytes
        // in memory in the objects map.
        server.route("/tool/oss/putObject", (p, ex) -> {
            String uid = writeTokens.get(BackendServer.need(p, "securityToken"));
            String key = BackendServer.need(p, "objectKey");
            if (uid == null || !key.startsWith("avatar/" + uid + "/")) throw new BackendServer.Fail(403, "no right to write " + key);
            objects.put(key, Base64.getDecoder().decode(BackendServer.need(p, "content")));
            BackendServer.log("stored " + key + " (" + objects.get(key).length + " bytes)");
            return key;
        });
    }

    private static String str(Object v) { return BackendServer.str(v); }

    private Map<String, Object> account(String uid) {
        Map<String, Object> a = server.accounts.get(uid);
        if (a == null) throw new BackendServer.Fail(404, "no account " + uid);
        return a;
    }

    /** Checks that the signed-in user is mainUserId and may see familyUserId; their link, or null for oneself. */
    private Map<String, Object> member(Map<String, String> p, HttpExchange ex) {
        String me = str(server.signedIn(ex).get("uid")), main = BackendServer.need(p, "mainUserId"), fm = BackendServer.need(p, "familyUserId");
        if (!me.equals(main)) throw new BackendServer.Fail(403, "not your account");
        if (me.equals(fm)) return null;
        return server.link(me, fm);
    }

    /** The member's profile as mainUserId sees it: without the sign-in token, named (under both fields) as mainUserId names them. */
    private Map<String, Object> basic(Map<String, String> p, HttpExchange ex) {
        Map<String, Object> link = member(p, ex);
        Map<String, Object> u = BackendServer.user(account(p.get("familyUserId")));
        u.remove("token");
        if (link != null) u.put("nickName", link.get("fmNickName"));
        u.put("fmNickName", u.get("nickName"));
        return u;
    }

    /** The settings of uid, which must be the signed-in user or one they follow. */
    private Map<String, Object> config(Map<String, String> p, HttpExchange ex) {
        String me = str(server.signedIn(ex).get("uid")), uid = BackendServer.need(p, "uid");
        if (!me.equals(uid)) server.link(me, uid);
        account(uid);
        return server.config(uid);
    }

    private void inUse(String key, String value) {
        if (server.find(key, value) != null) throw new BackendServer.Fail(409, value + " is in use by another account");
    }
}
