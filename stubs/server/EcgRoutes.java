// Stand-in for the app's backend (see BackendServer): the ECG paths. An ECG is a "heart_ecg" record (DataRoutes)
// that also holds its duid, its samples ("sign", at "frequency" Hz) and what the watch measured from them: the
// average heart rate ("value"), QT and HRV ("qt", "hrv", in ms). The seed's ECG records get these from ecg.json.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static server.BackendServer.need;
import static server.BackendServer.str;
import static server.DataRoutes.map;
import static server.DataRoutes.time;

@SuppressWarnings("unchecked")
class EcgRoutes {
    /** The benefit that the interpretation of an ECG needs. */
    static final long INTERPRETATION = 59;

    private final BackendServer server;

    EcgRoutes(BackendServer server) {
        this.server = server;
        Map<String, Object> seed = new Gson().fromJson(new InputStreamReader(EcgRoutes.class.getResourceAsStream("/server/ecg.json"),
                StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
        for (Map<String, Object> e : (List<Map<String, Object>>) seed.get("ecg"))
            synchronized (server.records) {
                for (Map<String, Object> r : server.records)
                    if (str(e.get("uid")).equals(str(r.get("uid"))) && e.get("type").equals(r.get("type")) && e.get("time").equals(r.get("time")))
                        r.putAll(e);
            }

        server.route("/measure/ecg/getOne", (p, ex) -> {
            Map<String, Object> r = ecg(p);
            return map("duid", r.get("duid"), "startTime", time(r), "ecgResult", r.get("grade"),
                    "originSign", r.get("sign") == null ? null : String.valueOf(r.get("sign")), "frequency", (int) number(r, "frequency"),
                    "avgHeartRate", number(r, "value"), "avgQt", number(r, "qt"), "avgHrv", number(r, "hrv"));
        });
        server.route("/measure/ecg/getHealthBox", (p, ex) -> {
            Map<String, Object> r = ecg(p);
            if (!member(p.get("uid"))) throw new BackendServer.Fail(403, "the interpretation is a member's benefit");
            String grade = String.valueOf(r.get("grade")).toLowerCase(Locale.ROOT).replace('_', ' ');
            double rate = number(r, "value");
            String interpret = String.format(Locale.ROOT, "%s%s at an average of %.0f bpm, %s.", grade.substring(0, 1).toUpperCase(Locale.ROOT),
                    grade.substring(1), rate, rate < 60 ? "slower than 60 bpm" : rate > 100 ? "faster than 100 bpm" : "within 60 to 100 bpm");
            if (server.data.graders.get("heart_ecg").risk(r) != null) interpret += " Please show this record to a doctor.";
            return map("riskInterpret", interpret);
        });
    }

    /** The member's ECG record that the params name by duid; a 404 failure if there is none. */
    private Map<String, Object> ecg(Map<String, String> p) {
        String uid = need(p, "uid"), duid = need(p, "duid");
        synchronized (server.records) {
            for (Map<String, Object> r : server.records)
                if ("heart_ecg".equals(r.get("type")) && uid.equals(str(r.get("uid"))) && duid.equals(r.get("duid"))) return r;
        }
        throw new BackendServer.Fail(404, "no ECG record " + duid);
    }

    private boolean member(String uid) {
        Map<String, Object> a = server.account(uid);
        for (Object b : a == null || !(a.get("benefits") instanceof List) ? Collections.emptyList() : (List<Object>) a.get("benefits"))
            if (((Number) b).longValue() == INTERPRETATION) return true;
        return false;
    }

    private static double number(Map<String, Object> r, String key) {
        return r.get(key) == null ? 0 : ((Number) r.get(key)).doubleValue();
    }
}
