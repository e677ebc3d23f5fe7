// Stand-in for the app's backend (see BackendServer): the blood-sugar paths, computed from what it holds: the
// goals, blood ketone ("uc") and uric acid ("ua") among DataRoutes' measurement records, and the measuring
// monitors (glucometer, BP monitor) that a member binds by number. Seeded from blood_sugar.json.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarRoutes {
    /** The monitors the maker made, by number: {imei, type, and uid and state 1 once bound}. */
    final Map<String, Map<String, Object>> monitors = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Each member's blood-sugar goals by uid: {fastGoal, afterGoal, time "yyyy-MM-dd HH:mm"}. */
    final Map<String, Map<String, Object>> goals = Collections.synchronizedMap(new LinkedHashMap<>());

    @SuppressWarnings("unchecked")
    BloodSugarRoutes(BackendServer server, DataRoutes data) {
        Map<String, Object> seed = new Gson().fromJson(new InputStreamReader(
                BloodSugarRoutes.class.getResourceAsStream("/server/blood_sugar.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        for (Object r : (List<Object>) seed.get("records")) data.addRecord((Map<String, Object>) r);
        for (Object g : (List<Object>) seed.get("bsGoals")) goals.put(BackendServer.str(((Map<String, Object>) g).get("uid")), (Map<String, Object>) g);
        for (Object m : (List<Object>) seed.get("monitors"))
            monitors.put(BackendServer.str(((Map<String, Object>) m).get("imei")), new LinkedHashMap<>((Map<String, Object>) m));
        data.names.put("uc", "Blood ketone");
        data.names.put("ua", "Uric acid");
        data.graders.put("uc", r -> DataRoutes.value(r, "value") > 0.6 ? "High" : null);
        data.graders.put("ua", r -> DataRoutes.value(r, "value") > 420 ? "High" : DataRoutes.value(r, "value") < 150 ? "Low" : null);

        server.route("/bs/monitor", (p, ex) -> {
            Map<String, Object> g = goals.get(BackendServer.need(p, "uid"));
            return g == null ? null : DataRoutes.map("fastGoal", g.get("fastGoal"), "afterGoal", g.get("afterGoal"), "lastTime", DataRoutes.time(g));
        });
        server.route("/bloodKetone/selectPage", (p, ex) -> page(data, BackendServer.need(p, "uid"), "uc"));
        server.route("/bloodLithicAcid/selectPage", (p, ex) -> page(data, BackendServer.need(p, "uid"), "ua"));
        server.route("/user/device/getMatch", (p, ex) -> {
            List<Object> found = new ArrayList<>();
            synchronized (monitors) {
                for (Map<String, Object> m : monitors.values())
                    if (BackendServer.need(p, "uid").equals(m.get("uid")) && BackendServer.need(p, "type").equals(m.get("type")))
                        found.add(DataRoutes.map("imei", m.get("imei"), "state", m.get("state")));
            }
            return found;
        });
        server.route("/user/device/match", (p, ex) -> {
            Map<String, Object> m = monitors.get(BackendServer.need(p, "imei"));
            if (m == null || !m.get("type").equals(p.get("type"))) throw new BackendServer.Fail(404, "no such monitor: " + p.get("imei"));
            String uid = BackendServer.need(p, "uid");
            if (m.get("uid") != null && !uid.equals(m.get("uid"))) throw new BackendServer.Fail(400, "the monitor is bound to another member");
            m.put("uid", uid);
            m.put("state", 1);
            return "bound";
        });
    }

    /** A member's readings of [type], newest first, with their grade: 0 low, 1 normal, 2 high. */
    private static Map<String, Object> page(DataRoutes data, String uid, String type) {
        List<Object> records = new ArrayList<>();
        List<Map<String, Object>> recs = data.records(uid, Collections.singletonList(type), Long.MIN_VALUE, Long.MAX_VALUE);
        for (int i = recs.size() - 1; i >= 0; i--) {
            String risk = data.graders.get(type).risk(recs.get(i));
            records.add(DataRoutes.map(type, recs.get(i).get("value"), "gradeCode", risk == null ? 1 : risk.equals("Low") ? 0 : 2,
                    "recordTime", DataRoutes.time(recs.get(i))));
        }
        return DataRoutes.map("records", records);
    }
}
