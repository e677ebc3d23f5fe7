// Stand-in for the app's backend (see BackendServer): the message paths, over the messages the seed and the tests
// put in, with their read state kept.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MessageRoutes {
    private final BackendServer server;
    /** Each message: duid, pid (rising with time), uid, msgGroup, title, content, link, icon, readState, createTimeMillis. */
    private final List<Map<String, Object>> messages = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> emergencyPhones;
    private long nextPid = 1;

    @SuppressWarnings("unchecked")
    MessageRoutes(BackendServer server, Map<String, Object> seed) {
        this.server = server;
        for (Object m : (List<Object>) seed.get("messages")) addMessage((Map<String, Object>) m);
        emergencyPhones = (List<Object>) seed.get("emergencyPhones");

        server.route("/sys/message/user/list/message", (p, ex) -> {
            String uid = mine(p, ex);
            String group = p.get("msgGroup");
            long before = p.containsKey("fieldIndex") ? Long.parseLong(p.get("fieldIndex")) : Long.MAX_VALUE;
            int size = Integer.parseInt(p.getOrDefault("pageSize", "20"));
            List<Map<String, Object>> page = new ArrayList<>();
            synchronized (messages) {
                for (int i = messages.size() - 1; i >= 0 && page.size() < size; i--) {
                    Map<String, Object> m = messages.get(i);
                    if (uid.equals(m.get("uid")) && (group == null || group.equals(BackendServer.str(m.get("msgGroup"))))
                            && ((Number) m.get("pid")).longValue() < before) page.add(m);
                }
            }
            return page;
        });
        server.route("/sys/message/msgList", (p, ex) -> {
            String uid = mine(p, ex);
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            synchronized (messages) {
                for (Map<String, Object> m : messages) if (uid.equals(m.get("uid"))) {
                    Map<String, Object> g = groups.computeIfAbsent(BackendServer.str(m.get("msgGroup")), k -> {
                        Map<String, Object> n = new LinkedHashMap<>();
                        n.put("msgGroup", m.get("msgGroup"));
                        n.put("unreadCount", 0L);
                        return n;
                    });
                    if (((Number) m.get("readState")).longValue() == 0) g.put("unreadCount", (Long) g.get("unreadCount") + 1);
                }
            }
            return new ArrayList<>(groups.values());
        });
        server.route("/sys/message/app/clearMessage", (p, ex) -> {
            String uid = mine(p, ex), group = BackendServer.need(p, "msgGroup");
            synchronized (messages) {
                for (Map<String, Object> m : messages)
                    if (uid.equals(m.get("uid")) && group.equals(BackendServer.str(m.get("msgGroup")))) m.put("readState", 1L);
            }
            return true;
        });
        server.route("/sys/message/app/read/batch", (p, ex) -> {
            for (Map<String, Object> m : named(p, ex)) m.put("readState", 1L);
            return "read";
        });
        server.route("/sys/message/app/del/batch", (p, ex) -> {
            messages.removeAll(named(p, ex));
            return "deleted";
        });
        server.route("/sys/message/warnPhoneList", (p, ex) -> {
            List<Object> phones = new ArrayList<>();
            Object sos = server.config(mine(p, ex)).get("sos");
            if (sos != null) for (String n : sos.toString().split(",")) if (!n.trim().isEmpty()) {
                Map<String, Object> phone = new LinkedHashMap<>();
                phone.put("remarks", "SOS contact");
                phone.put("phone", n.trim());
                phones.add(phone);
            }
            phones.addAll(emergencyPhones);
            return phones;
        });
    }

    /** Adds a message as the newest, read state 0 unless it says otherwise. */
    private synchronized void addMessage(Map<String, Object> message) {
        Map<String, Object> m = new LinkedHashMap<>(message);
        long pid = nextPid++;
        m.put("pid", pid);
        m.putIfAbsent("duid", "msg-" + pid);
        m.putIfAbsent("readState", 0L);
        m.putIfAbsent("createTimeMillis", System.currentTimeMillis());
        m.put("uid", BackendServer.str(m.get("uid")));
        messages.add(m);
    }

    /** The uid asked about, which must be the signed-in user's. */
    private String mine(Map<String, String> p, HttpExchange ex) {
        String me = BackendServer.str(server.signedIn(ex).get("uid"));
        if (!me.equals(BackendServer.need(p, "uid"))) throw new BackendServer.Fail(403, "not your account");
        return me;
    }

    /** The signed-in user's messages whose duids the body's JSON array names. */
    private List<Map<String, Object>> named(Map<String, String> p, HttpExchange ex) {
        String me = BackendServer.str(server.signedIn(ex).get("uid"));
        Set<String> duids = new HashSet<>();
        for (JsonElement e : JsonParser.parseString(BackendServer.need(p, "[]")).getAsJsonArray()) duids.add(e.getAsString());
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (messages) {
            for (Map<String, Object> m : messages) if (me.equals(m.get("uid")) && duids.contains(m.get("duid"))) out.add(m);
        }
        return out;
    }
}
