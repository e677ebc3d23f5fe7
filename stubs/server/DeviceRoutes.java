// The backend stand-in's watch paths (part of the stand-in for the app's backend): watches and their settings,
// alert configs, watch commands, geofences and recorded locations, on the stand-in's shared links, devices and
// configs, with the seed's "watch" key. A watch is a device this host lacks: the stand-in keeps each watch's
// settings, applies the commands sent to it and answers as the watch would (a watch that is shut down takes no
// command).
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.need;
import static server.BackendServer.str;

@SuppressWarnings("unchecked")
public class DeviceRoutes {
    private final BackendServer server;
    private final Map<String, Map<String, Object>> supported = new LinkedHashMap<>();
    private final List<Map<String, Object>> fences = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, Object>> locations = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> commands = Collections.synchronizedList(new ArrayList<>());
    private int nextFence = 1;

    DeviceRoutes(BackendServer server, Map<String, Object> seed) {
        this.server = server;
        for (Object d : (List<Object>) seed.get("supportedDevices")) supported.put(str(((Map<String, Object>) d).get("deviceAlias")), (Map<String, Object>) d);
        for (Object f : (List<Object>) seed.get("fences")) addFence(new LinkedHashMap<>((Map<String, Object>) f));
        for (Object l : (List<Object>) seed.get("locations")) locations.add((Map<String, Object>) l);

        // The profile's reply, with the watch the member wears and the link's relation and alert switches.
        BackendServer.Handler basic = server.routes.get("/family/getFmBasic");
        if (basic != null) server.route("/family/getFmBasic", (p, ex) -> {
            Map<String, Object> reply = (Map<String, Object>) basic.handle(p, ex);
            String main = need(p, "mainUserId"), member = need(p, "familyUserId");
            if (!main.equals(member)) {
                Map<String, Object> link = server.link(main, member);
                for (String k : new String[]{"relation", "heartSwitch", "spo2Switch", "twSwitch"}) reply.put(k, link.get(k));
            }
            Map<String, Object> device = server.deviceOf(member);
            reply.put("imei", device == null ? null : device.get("imei"));
            return reply;
        });
        server.route("/family/updateFmRelation", (p, ex) -> {
            Map<String, Object> link = server.link(need(p, "mainUserId"), need(p, "familyUserId"));
            for (String k : new String[]{"heartSwitch", "spo2Switch", "twSwitch"}) if (p.containsKey(k)) link.put(k, value(p.get(k)));
            return "updated";
        });
        server.route("/family/sendSmsCode/unbind", (p, ex) -> {
            Map<String, Object> a = server.account(need(p, "userId"));
            if (a == null || !need(p, "phone").equals(str(a.get("phone")))) return false;
            server.makeCode(p.get("phone"));
            return true;
        });
        server.route("/device/getInfoByUuid", (p, ex) -> {
            Map<String, Object> d = device(need(p, "uuid"));
            Map<String, Object> info = new LinkedHashMap<>();
            for (String k : new String[]{"state", "deviceModel", "number", "factoryName", "deviceVersion", "product", "picturePath", "deviceName", "deviceAlias"})
                info.put(k, d.get(k));
            info.put("uuid", d.get("imei"));
            info.put("onlineStr", isOnline(d) ? "Online" : "Offline");
            return info;
        });
        server.route("/device/getByUuid", (p, ex) -> {
            Map<String, Object> d = device(need(p, "uuid"));
            Map<String, Object> info = new LinkedHashMap<>();
            for (String k : new String[]{"lat", "lon", "updateTime", "electric", "imei", "phl"}) info.put(k, d.get(k));
            info.put("sos", d.get("uid") == null ? null : server.config(str(d.get("uid"))).get("sos"));
            return info;
        });
        server.route("/client/device/by/alias", (p, ex) -> {
            Map<String, Object> d = supported.get(need(p, "deviceAlias"));
            if (d == null) throw new BackendServer.Fail(404, "no supported device " + p.get("deviceAlias"));
            return d;
        });
        server.route("/user/config/query", (p, ex) -> {
            String uid = need(p, "uid");
            Map<String, Object> config = new LinkedHashMap<>(server.config(uid));
            Map<String, Object> d = server.deviceOf(uid);
            if (d != null) config.putAll(settings(d));
            return config;
        });
        server.route("/user/config/update", (p, ex) -> {
            Map<String, Object> config = server.config(need(p, "uid"));
            for (Map.Entry<String, String> e : p.entrySet())
                if (!e.getKey().equals("uid") && !e.getKey().equals("createUserUid")) config.put(e.getKey(), value(e.getValue()));
            return "updated";
        });
        server.route("/user/device/changeMatch", (p, ex) -> change(p));
        server.route("/user/device/removeMatchForFamily", (p, ex) -> ex.getRequestMethod().equals("DELETE") ? unbind(p) : change(p));
        server.route("/device/send/command", (p, ex) -> {
            Map<String, Object> d = device(need(p, "imei"));
            String command = need(p, "command");
            commands.add(new LinkedHashMap<>(p));
            BackendServer.log("watch " + d.get("imei") + " got " + p);
            if (!isOnline(d)) return false;
            Map<String, Object> settings = settings(d);
            switch (command) {
                case "setting":
                    for (Map.Entry<String, String> e : p.entrySet())
                        if (!e.getKey().equals("imei") && !e.getKey().equals("command")) settings.put(e.getKey(), value(e.getValue()));
                    return true;
                case "shutdown":
                    d.put("online", 0);
                    return true;
                case "factoryReset":
                    settings.clear();
                    return true;
                case "restart":
                case "find":
                    return true;
                default:
                    throw new BackendServer.Fail(400, "the watch knows no command " + command);
            }
        });
        server.route("/geography/fence/list/by/user", (p, ex) -> {
            String uid = need(p, "uid");
            List<Map<String, Object>> list = new ArrayList<>();
            synchronized (fences) {
                for (Map<String, Object> f : fences) if (uid.equals(str(f.get("uid")))) list.add(f);
            }
            return list;
        });
        server.route("/geography/fence/", (p, ex) -> {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("uid", need(p, "uid"));
            f.put("name", need(p, "name"));
            f.put("lat", Double.valueOf(need(p, "lat")));
            f.put("lon", Double.valueOf(need(p, "lon")));
            f.put("radius", Long.valueOf(need(p, "radius")));
            return addFence(f).get("id");
        });
        server.route("/geography/fence/del", (p, ex) -> {
            String id = need(p, "id");
            if (!fences.removeIf(f -> id.equals(str(f.get("id"))))) throw new BackendServer.Fail(404, "no fence " + id);
            return "deleted";
        });
        server.route("/geography/location/list", (p, ex) -> {
            Map<String, Object> d = server.deviceOf(need(p, "uid"));
            String date = need(p, "date");
            List<Map<String, Object>> list = new ArrayList<>();
            if (d == null) return list;
            synchronized (locations) {
                for (Map<String, Object> l : locations)
                    if (d.get("imei").equals(l.get("imei")) && str(l.get("time")).startsWith(date)) list.add(l);
            }
            list.sort((a, b) -> str(a.get("time")).compareTo(str(b.get("time"))));
            return list;
        });
    }

    private Object change(Map<String, String> p) {
        String uid = need(p, "uid");
        Map<String, Object> next = device(need(p, "newImei"));
        if (next.get("uid") != null && !uid.equals(str(next.get("uid")))) return false;
        Map<String, Object> old = server.devices.get(p.get("imei"));
        if (old != null && uid.equals(str(old.get("uid")))) old.remove("uid");
        next.put("uid", uid);
        return true;
    }

    private Object unbind(Map<String, String> p) {
        String phone = need(p, "phone");
        if (!need(p, "code").equals(server.codes.get(phone))) return false;
        Map<String, Object> d = device(need(p, "imei"));
        if (!need(p, "uid").equals(str(d.get("uid")))) return false;
        server.codes.remove(phone);
        d.remove("uid");
        return true;
    }

    private Map<String, Object> device(String imei) {
        Map<String, Object> d = server.devices.get(imei);
        if (d == null) throw new BackendServer.Fail(404, "no device " + imei);
        return d;
    }

    /** A watch's settings, kept in it; a watch added elsewhere starts with none. */
    private static Map<String, Object> settings(Map<String, Object> d) {
        return (Map<String, Object>) d.computeIfAbsent("settings", k -> new LinkedHashMap<>());
    }

    private static boolean isOnline(Map<String, Object> d) {
        return "1".equals(str(d.get("online")));
    }

    private Map<String, Object> addFence(Map<String, Object> f) {
        if (f.get("id") == null) f.put("id", String.valueOf(nextFence++));
        fences.add(f);
        return f;
    }

    /** A parameter as the watch keeps it: a number where it is one, else the text. */
    private static Object value(String v) {
        if (v.matches("-?(0|[1-9][0-9]{0,9})")) return Long.valueOf(v);
        if (v.matches("-?(0|[1-9][0-9]*)\\.[0-9]+")) return Double.valueOf(v);
        return v;
    }

    /** The watch bound to [uid], with its "settings"; null if none. */
    public Map<String, Object> deviceOf(String uid) { return server.deviceOf(uid); }

    /** Records a place a watch was at: imei, time "yyyy-MM-dd HH:mm", lat and lon. */
    public void addLocation(Map<String, Object> location) { locations.add(new java.util.LinkedHashMap<>(location)); }

    /** The commands the watches were sent, oldest first, each with its parameters. */
    public List<Map<String, String>> commands() { return commands; }

    /** A user's settings. */
    public Map<String, Object> config(String uid) { return server.config(uid); }
}
