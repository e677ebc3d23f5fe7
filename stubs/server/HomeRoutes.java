// Stand-in for the app's backend (see BackendServer): the home paths. The header, cards and history are computed from
// the member's watch and measurement records (DataRoutes); the sub-cards, card names, memberships and doctors come from
// the seed's "home" key.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import static server.BackendServer.need;
import static server.BackendServer.str;
import static server.DataRoutes.map;
import static server.DataRoutes.time;
import static server.DataRoutes.value;

@SuppressWarnings("unchecked")
class HomeRoutes {
    /** Days of records a member needs before the health model is built. */
    static final int MODEL_DAYS = 3;

    private final BackendServer server;
    private final DataRoutes data;
    private final List<Map<String, Object>> cards;
    private final Map<String, Object> members;
    private final Map<String, Object> doctors;

    HomeRoutes(BackendServer server, DataRoutes data, Map<String, Object> all) {
        this.server = server;
        this.data = data;
        Map<String, Object> seed = (Map<String, Object>) all.get("home");
        Map<String, Object> articles = (Map<String, Object>) all.get("articles");
        cards = (List<Map<String, Object>>) seed.get("cards");
        members = (Map<String, Object>) seed.get("members");
        doctors = (Map<String, Object>) seed.get("doctors");
        List<Object> subCards = (List<Object>) seed.get("subCards");

        server.route("/user/info/getUserHomeInfo", (p, ex) -> head(need(p, "uid")));
        server.route("/healthModule/getHealthModuleList", (p, ex) -> subCards);
        server.route("/user/home/getHealthCards", (p, ex) -> {
            String uid = need(p, "familyUserId");
            List<Object> hidden = (List<Object>) server.config(uid).getOrDefault("hiddenCards", Collections.emptyList());
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> c : cards) {
                boolean visible = !hidden.contains(c.get("cardType"));
                if ("1".equals(p.get("visible")) && !visible) continue;
                Map<String, Object> card = "true".equals(p.get("fetchHealth")) ? card(uid, c) : new LinkedHashMap<>(c);
                card.put("visible", visible ? 1 : 0);
                out.add(card);
            }
            return out;
        });
        server.route("/user/home/rearrangeCards", (p, ex) -> {
            List<String> visible = java.util.Arrays.asList(p.getOrDefault("visibleCards", "").split(","));
            List<Object> hidden = new ArrayList<>();
            for (Map<String, Object> c : cards) if (!visible.contains(str(c.get("cardType")))) hidden.add(c.get("cardType"));
            server.config(need(p, "familyUserId")).put("hiddenCards", hidden);
            return "cards saved";
        });
        server.route("/user/home/reportDailyTotal", (p, ex) -> {
            List<String> days = new ArrayList<>(days(need(p, "familyUserId")).descendingSet());
            return map("totalCount", days.size(), "countList", days.subList(0, Math.min(7, days.size())));
        });
        server.route("/user/info/get/vip/info/", (p, ex) -> {
            String path = ex.getRequestURI().getPath();
            return vip(path.substring(path.lastIndexOf('/') + 1));
        });
        server.route("/doctor/bind", (p, ex) -> {
            Map<String, Object> a = server.account(need(p, "uid"));
            if (a == null || vip(str(a.get("uid"))).get("memberState") == null) return false;
            Object doctor = doctors.get(p.getOrDefault("doctorCode", "default"));
            if (doctor == null) return false;
            a.put("doctorName", doctor);
            return true;
        });
        server.route("/favoriteArticles/favoriteArticlesList", (p, ex) -> {
            Object kept = server.config(need(p, "uid")).getOrDefault("favorites", Collections.emptyList());
            List<Object> out = new ArrayList<>();
            for (Object list : articles.values())
                for (Map<String, Object> article : (List<Map<String, Object>>) list)
                    if (((List<Object>) kept).contains(article.get("articleDuid")) && !out.contains(article)) out.add(article);
            return out;
        });
    }

    /** The days on which [uid] has records, as "yyyy-MM-dd". */
    private TreeSet<String> days(String uid) {
        TreeSet<String> days = new TreeSet<>();
        synchronized (server.records) {
            for (Map<String, Object> r : server.records) if (uid.equals(str(r.get("uid")))) days.add(String.valueOf(r.get("time")).substring(0, 10));
        }
        return days;
    }

    /** The header: the watch, and the risk status of the latest day: 0 no watch, 4 modeling, 1..3 by its risks. */
    private Map<String, Object> head(String uid) throws Exception {
        Map<String, Object> head = new LinkedHashMap<>();
        Map<String, Object> device = server.deviceOf(uid);
        if (device == null) {
            head.put("riskStatus", 0);
            return head;
        }
        head.put("online", device.getOrDefault("online", 1));
        head.put("electric", device.get("electric"));
        head.put("deviceImage", device.get("picturePath"));
        TreeSet<String> days = days(uid);
        if (days.isEmpty()) return head;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
        if (days.size() < MODEL_DAYS) {
            head.put("riskStatus", 4);
            head.put("reModelTime", Math.max(0, dayFormat.parse(days.first()).getTime() + MODEL_DAYS * 86_400_000L - System.currentTimeMillis()));
            return head;
        }
        long[] latest = DataRoutes.range(days.last(), 1);
        List<String> types = new ArrayList<>(data.graders.keySet());
        List<String> risks = new ArrayList<>();
        for (String risk : data.risks(data.records(uid, types, latest[0], latest[1])).keySet()) if (risk != null) risks.add(risk);
        head.put("riskStatus", risks.isEmpty() ? 1 : risks.size() <= 2 ? 2 : 3);
        head.put("riskList", risks);
        head.put("reportDailyDate", days.last());
        head.put("reportDailyTime", latest[0]);
        return head;
    }

    /** A card with the latest reading of its first module and the latest day's readings of it. */
    private Map<String, Object> card(String uid, Map<String, Object> c) {
        Map<String, Object> card = new LinkedHashMap<>(c);
        String code = str(c.get("code"));
        List<Map<String, Object>> recs = data.records(uid, Collections.singletonList(code), Long.MIN_VALUE, Long.MAX_VALUE);
        if (recs.isEmpty()) return card;
        Map<String, Object> last = recs.get(recs.size() - 1);
        String lastDay = String.valueOf(last.get("time")).substring(0, 10);
        List<Object> day = new ArrayList<>();
        double total = 0;
        for (Map<String, Object> r : recs)
            if (String.valueOf(r.get("time")).startsWith(lastDay)) {
                day.add(map("recordTime", time(r), "value", r.get("value")));
                total += value(r, "value");
            }
        DataRoutes.Grader grader = data.graders.get(code);
        String risk = grader == null ? null : grader.risk(last);
        String shown = BackendServer.str(last.get("value")) + (last.get("value2") == null ? "" : "/" + BackendServer.str(last.get("value2")));
        Map<String, Object> cardData = map("recordTime", time(last), "value1", last.get("value"), "value2", last.get("value2"),
                "data", last.get("value"), "analyseData", risk == null ? "Normal" : risk, "healthStatusColor", risk == null ? 1 : 2,
                "gradeCode", grade(code, last));
        switch (str(c.get("cardType"))) {
            case "Exercise":
                Object target = server.account(uid) == null ? null : server.account(uid).get("stepTarget");
                cardData.put("sportStatisticVo", map("totalStep", total, "targetStep", target == null ? 8000 : target));
                shown = BackendServer.str(total);
                break;
            case "Heart":
                card.put("hrListVo", day);
                break;
            case "Weight":
                card.put("weightListVo", day);
                break;
            case "BloodPressure":
                card.put("bpListVo", day);
                break;
            case "SpO2":
                card.put("spo2hListVo", day);
                break;
            case "Sleep":
                List<Object> night = night(recs);
                double minutes = 0;
                for (Object o : night) minutes += ((Number) ((Map<String, Object>) o).get("minutes")).doubleValue();
                card.put("sleepListVo", night);
                cardData.put("value1", minutes * 60);
                shown = BackendServer.str(minutes);
                break;
        }
        card.put("value", shown);
        card.put("recordTime", time(recs.get(0)));
        card.put("cardData", cardData);
        return card;
    }

    /** The last night: the stretches of sleep back from the last one, while each ends less than 4 h before the next. */
    private static List<Object> night(List<Map<String, Object>> recs) {
        List<Object> night = new ArrayList<>();
        long next = Long.MAX_VALUE;
        for (int i = recs.size() - 1; i >= 0; i--) {
            Map<String, Object> r = recs.get(i);
            long down = time(r), up = down + (long) value(r, "value") * 60_000;
            if (next - up > 4 * 3_600_000L && next != Long.MAX_VALUE) break;
            // the bar's stages: "0" deep, "1" light, "2" awake, "3" REM; the records count 1 deep, 2 light, 3 REM, 4 awake
            char stage = "0132".charAt((int) value(r, "stage") - 1);
            StringBuilder line = new StringBuilder();
            for (int m = 0; m < value(r, "value"); m++) line.append(stage);
            night.add(0, map("sleepDown", down, "sleepUp", up, "sleepLine", line.toString(), "minutes", value(r, "value")));
            next = down;
        }
        return night;
    }

    /** The grade of a reading on the card's bar, as the app's grade enums count them. */
    private static Integer grade(String code, Map<String, Object> r) {
        double v = value(r, "value");
        switch (code) {
            case "bp": return v < 90 ? 0 : v < 120 ? 1 : v < 130 ? 2 : v < 140 ? 3 : v < 160 ? 4 : v < 180 ? 5 : 6;
            case "bs": return v < 3.9 ? 0 : v <= 7.8 ? 1 : v <= 11.1 ? 2 : v <= 16.7 ? 3 : 4;
            case "blood_fat": return v <= 3.4 ? 1 : v <= 4.1 ? 2 : v <= 4.9 ? 3 : 4;
            case "tw": return v < 36 ? 0 : v <= 37.2 ? 1 : v <= 38 ? 2 : v <= 39 ? 3 : v <= 40 ? 4 : 5;
            case "spo2": return v < 85 ? 0 : v < 90 ? 1 : v < 95 ? 2 : v < 98 ? 3 : 4;
            default: return null;
        }
    }

    /** [uid]'s membership: state 1 with its name and expiry while it lasts; the doctor bound to it. */
    private Map<String, Object> vip(String uid) {
        Map<String, Object> m = (Map<String, Object>) members.get(uid);
        Map<String, Object> a = server.account(uid);
        Map<String, Object> vip = new LinkedHashMap<>();
        boolean active = m != null && ((Number) m.get("memberExpiryTime")).longValue() > System.currentTimeMillis();
        vip.put("memberState", active ? 1 : null);
        if (active) vip.putAll(m);
        vip.put("hasBindDoctor", a != null && a.get("doctorName") != null);
        vip.put("doctorName", a == null ? null : a.get("doctorName"));
        return vip;
    }
}
