// Stand-in for the app's backend (see BackendServer): the family list, adding, editing and linking members, the
// relations, and binding a watch for a member, on the shared store of links, watches and settings.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static server.BackendServer.need;
import static server.BackendServer.str;

class FamilyRoutes {
    private final BackendServer server;

    @SuppressWarnings("unchecked")
    FamilyRoutes(BackendServer server, Map<String, Object> seed) {
        this.server = server;
        for (Object a : (List<Object>) seed.get("accounts")) server.addAccount((Map<String, Object>) a);
        for (Object l : (List<Object>) seed.get("links")) server.links.add(new LinkedHashMap<>((Map<String, Object>) l));
        for (Object w : (List<Object>) seed.get("watches"))
            server.devices.put(str(((Map<String, Object>) w).get("imei")), new LinkedHashMap<>((Map<String, Object>) w));
        List<Object> relations = (List<Object>) seed.get("relations");

        server.route("/family/getRelativeDict", (p, ex) -> relations);
        server.route("/family/getFms", (p, ex) -> {
            String me = need(p, "mainUserId");
            List<Map<String, Object>> rows = new ArrayList<>();
            rows.add(row(me, null));
            for (Map<String, Object> l : server.linksOf(me)) rows.add(row(str(l.get("familyUserId")), l));
            return rows;
        });
        server.route("/family/addFamily", (p, ex) -> {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("nickName", need(p, "nickName"));
            link(need(p, "mainUserId"), str(server.addAccount(a).get("uid")), p);
            return "member added";
        });
        server.route("/family/updateFamily", (p, ex) -> {
            String me = need(p, "mainUserId"), uid = need(p, "familyUserId");
            if (me.equals(uid)) {
                server.accounts.get(me).put("nickName", need(p, "nickName"));
                return "member updated";
            }
            Map<String, Object> l = server.link(me, uid);
            l.put("fmNickName", need(p, "nickName"));
            l.put("relation", need(p, "relation"));
            return "member updated";
        });
        server.route("/family/sendSmsCode", (p, ex) -> {
            if (server.find("phone", need(p, "phone")) == null) throw new BackendServer.Fail(404, "no account with this phone");
            return server.makeCode(p.get("phone"));
        });
        server.route("/family/checkSMSCode", (p, ex) -> need(p, "code").equals(server.code(need(p, "phone"))));
        server.route("/family/bind", (p, ex) -> {
            server.checkCode(need(p, "phone"), p.get("code"));
            String me = need(p, "mainUserId"), uid = str(server.find("phone", p.get("phone")).get("uid"));
            for (Map<String, Object> l : server.linksOf(me))
                if (uid.equals(str(l.get("familyUserId")))) throw new BackendServer.Fail(409, "already in your family");
            if (uid.equals(me)) throw new BackendServer.Fail(409, "this is your own account");
            link(me, uid, p);
            return "account linked";
        });
        server.route("/family/sendSmsCode/bind", (p, ex) -> server.makeCode(need(p, "phone")) != null);
        server.route("/family/bindDeviceForFamily", (p, ex) -> {
            String me = need(p, "mainUserId"), uid = need(p, "familyUserId");
            if (!uid.equals(me)) server.link(me, uid);
            Map<String, Object> w = server.devices.get(need(p, "imei"));
            if (w == null) throw new BackendServer.Fail(404, "not a supported device");
            if (w.get("uid") != null && !uid.equals(str(w.get("uid")))) throw new BackendServer.Fail(409, "this watch is bound to another wearer");
            Map<String, Object> a = server.accounts.get(uid);
            String phone = need(p, "phone");
            if (a.get("phone") != null && !phone.equals(a.get("phone"))) throw new BackendServer.Fail(400, "not the wearer's phone");
            server.checkCode(phone, p.get("phoneCode"));
            if (a.get("phone") == null && server.find("phone", phone) != null) throw new BackendServer.Fail(409, "this phone has another account");
            a.put("phone", phone);
            a.put("userName", need(p, "userName"));
            a.put("sex", Long.valueOf(need(p, "sex")));
            if (p.get("birthday") != null && !p.get("birthday").isEmpty()) a.put("birthday", p.get("birthday"));
            for (String k : new String[]{"height", "weight", "m62"}) a.put(k, Double.valueOf(need(p, k)));
            String sos = p.getOrDefault("sosLists", "[]").replaceAll("[\\[\\]\"]", "");
            if (!sos.isEmpty()) server.config(uid).put("sos", sos);
            Map<String, Object> old = server.deviceOf(uid);
            if (old != null) old.remove("uid");
            w.put("uid", uid);
            w.put("online", 0);
            BackendServer.log("watch " + w.get("imei") + " bound to " + uid);
            return "watch bound";
        });
        server.route("/health/report/dailyReportDate", (p, ex) -> {
            String uid = need(p, "familyUserId");
            TreeSet<String> days = new TreeSet<>(Collections.reverseOrder());
            synchronized (server.records) {
                for (Map<String, Object> r : server.records)
                    if (uid.equals(str(r.get("uid")))) days.add(String.valueOf(r.get("time")).substring(0, 10));
            }
            return new ArrayList<>(days);
        });
    }

    private static String onlineStr(Map<String, Object> w) {
        return w.get("online") != null && ((Number) w.get("online")).intValue() == 1 ? "Online" : "Offline";
    }

    private void link(String me, String uid, Map<String, String> p) {
        Map<String, Object> l = new LinkedHashMap<>();
        l.put("mainUserId", me);
        l.put("familyUserId", uid);
        l.put("fmNickName", need(p, "nickName"));
        l.put("relation", need(p, "relation"));
        server.links.add(l);
    }

    /** A row of the family list: the member, the watch's state if one is bound, the risk and the VIP mark. */
    private Map<String, Object> row(String uid, Map<String, Object> l) {
        Map<String, Object> a = server.accounts.get(uid), r = new LinkedHashMap<>();
        if (a == null) throw new BackendServer.Fail(404, "no account " + uid);
        r.put("familyUserId", uid);
        r.put("nickName", l == null ? a.get("nickName") : l.get("fmNickName"));
        r.put("fmNickName", r.get("nickName"));
        r.put("relation", l == null ? null : l.get("relation"));
        r.put("phone", a.get("phone"));
        r.put("email", a.get("email"));
        r.put("avatar", a.get("avatar"));
        r.put("sex", a.get("sex"));
        r.put("birthday", a.get("birthday"));
        Map<String, Object> w = server.deviceOf(uid);
        r.put("online", w == null ? null : w.get("online"));
        r.put("onlineStr", w == null ? null : onlineStr(w));
        r.put("electric", w == null ? null : w.get("electric"));
        r.put("riskStatus", a.get("riskStatus"));
        Object benefits = a.get("benefits");
        r.put("memberState", benefits instanceof List && !((List<?>) benefits).isEmpty() ? 1 : 0);
        return r;
    }
}
