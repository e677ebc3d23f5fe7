// Stand-in for the app's backend (see BackendServer): the health-data paths. Every reply is computed from the
// measurement records it holds: {uid, type (a module code), time "yyyy-MM-dd HH:mm", value, and per type value2,
// flag or grade}.
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The paths answer from server.records: records picks a member's records by uid, type and time
 * span, oldest first, and a card's module codes then go through packs to build module data, or
 * through graders and risks to count abnormal readings. The constructor fills cards, aliases,
 * names, graders and packs before it registers the routes, and other route classes put more codes
 * into these maps, so a route sees every code added by then.
 */
public class DataRoutes {
    /** Builds a module's data from its records of the period, oldest first. */
    interface Pack { Object build(List<Map<String, Object>> recs, Map<String, String> p); }

    /** The name of the risk that a record shows, or null when it is normal. */
    interface Grader { String risk(Map<String, Object> r); }

    /** The module codes of each health card. */
    final Map<String, List<String>> cards = new LinkedHashMap<>();
    /** The record types that a code of a count or date query covers, where they differ from the code. */
    final Map<String, List<String>> aliases = new LinkedHashMap<>();
    final Map<String, String> names = new LinkedHashMap<>();
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final Map<String, Grader> graders = new LinkedHashMap<>();
    private final BackendServer server;

    @SuppressWarnings("unchecked")
    DataRoutes(BackendServer server, Map<String, Object> seed) {
        this.server = server;
        Map<String, Object> articles = (Map<String, Object>) seed.get("articles");
        List<Map<String, Object>> targets = (List<Map<String, Object>>) seed.get("controlTargets");

        // Blood lipids, blood pressure, blood sugar and heart.
        cards.put("BloodLipids", list("blood_fat", "blood_fat_t", "blood_fat_h"));
        cards.put("BloodPressure", list("bp"));
        cards.put("BloodSugar", list("bs", "hba1c"));
        cards.put("Heart", list("heart_rate", "heart_ppg", "heart_ecg"));
        aliases.put("bf", cards.get("BloodLipids"));
        names.put("blood_fat", "LDL cholesterol");
        names.put("blood_fat_t", "Total cholesterol");
        names.put("blood_fat_h", "HDL cholesterol");
        graders.put("blood_fat", r -> value(r, "value") > 3.4 ? "High" : null);
        graders.put("blood_fat_t", r -> value(r, "value") > 5.2 ? "High" : null);
        graders.put("blood_fat_h", r -> value(r, "value") < 1.0 ? "Low" : null);
        graders.put("bp", r -> value(r, "value") >= 140 || value(r, "value2") >= 90 ? "High blood pressure"
                : value(r, "value") < 90 || value(r, "value2") < 60 ? "Low blood pressure" : null);
        graders.put("bs", r -> value(r, "value") > 7.8 ? "High blood sugar" : value(r, "value") < 3.9 ? "Low blood sugar" : null);
        graders.put("hba1c", r -> value(r, "value") > 6 ? "High" : value(r, "value") < 4 ? "Low" : null);
        graders.put("heart_rate", r -> value(r, "value") > 100 ? "Fast heart rate" : value(r, "value") < 60 ? "Slow heart rate" : null);
        graders.put("heart_ppg", r -> "normal".equals(r.get("grade")) ? null : String.valueOf(r.get("grade")));
        graders.put("hrv", r -> list("NORMAL", "SINUS_RHYTHM").contains(r.get("grade")) ? null : String.valueOf(r.get("grade")));
        graders.put("heart_ecg", r -> list("NORMAL", "SINUS_RHYTHM").contains(r.get("grade")) ? null : String.valueOf(r.get("grade")));
        for (String code : cards.get("BloodLipids"))
            packs.put(code, (recs, p) -> {
                Map<String, Object> last = recs.get(recs.size() - 1);
                String risk = graders.get(code).risk(last);
                return map("numberValue", last.get("value"), "analyseValue", risk == null ? "Normal" : risk, "recordTime", time(last));
            });
        packs.put("bp", (recs, p) -> {
            List<Object> values = new ArrayList<>();
            for (List<Map<String, Object>> b : buckets(recs, p))
                values.add(map("avgSbp", average(b, "value"), "avgDbp", average(b, "value2"), "recordTime", time(b.get(0))));
            return map("bpPack", map("valueList", values));
        });
        packs.put("bs", (recs, p) -> {
            List<Object> values = new ArrayList<>();
            Double min = null, max = null;
            // Counts by band: 0 below 3.9, 2 above 7.8, 1 otherwise, so readings of exactly 3.9 or
            // 7.8 count as normal. Records whose flag differs from a given flag are skipped, so
            // min and max stay null when none match.
            int[] counts = new int[3];
            for (Map<String, Object> r : recs) {
                if (p.get("flag") != null && !p.get("flag").equals(BackendServer.str(r.get("flag")))) continue;
                values.add(map("ghb", r.get("value"), "recordTime", time(r)));
                counts[value(r, "value") < 3.9 ? 0 : value(r, "value") > 7.8 ? 2 : 1]++;
                min = min == null ? value(r, "value") : Math.min(min, value(r, "value"));
                max = max == null ? value(r, "value") : Math.max(max, value(r, "value"));
            }
            return map("bsPack", map("valueList", values, "summary", map("minBs", min, "maxBs", max, "lowCount", counts[0], "normalCount", counts[1], "highCount", counts[2])));
        });
        packs.put("hba1c", (recs, p) -> {
            Map<String, Object> last = recs.get(recs.size() - 1);
            String risk = graders.get("hba1c").risk(last);
            return map("hba1c", last.get("value"), "recordTime", time(last), "analyseValue", risk == null ? "Normal" : risk);
        });
        packs.put("heart_rate", (recs, p) -> {
            List<Object> values = new ArrayList<>();
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (List<Map<String, Object>> b : buckets(recs, p)) {
                double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
                for (Map<String, Object> r : b) {
                    lo = Math.min(lo, value(r, "value"));
                    hi = Math.max(hi, value(r, "value"));
                }
                values.add(map("avgValue", average(b, "value"), "minValue", lo, "maxValue", hi, "recordTime", time(b.get(0))));
                min = Math.min(min, lo);
                max = Math.max(max, hi);
            }
            return map("hrPack", map("valueList", values, "summary", map("maxHr", max, "minHr", min, "avgHr", average(recs, "value"))));
        });
        packs.put("heart_ppg", (recs, p) -> {
            Map<String, Object> counts = new LinkedHashMap<>();
            for (String grade : list("normal", "irregular", "highRate", "lowRate", "prematureBeats", "middlePrematureBeats", "highPrematureBeats", "af"))
                counts.put(grade, 0);
            for (Map<String, Object> r : recs) counts.merge(String.valueOf(r.get("grade")), 1, (a, b) -> (Integer) a + (Integer) b);
            return map("ppgPack", counts);
        });
        packs.put("heart_ecg", (recs, p) -> {
            // risks counts normal records under the key null, so this reads the normal count, and
            // every other record counts as abnormal.
            int normal = risks(recs).getOrDefault(null, 0);
            return map("ecgPack", map("normalCount", normal, "abNormalCount", recs.size() - normal));
        });

        server.route("/user/module/getMeasureDataBox", (p, ex) -> {
            List<Object> modules = new ArrayList<>();
            long[] range = range(BackendServer.need(p, "dateStr"), Integer.parseInt(BackendServer.need(p, "dateRange")));
            for (String code : card(p)) {
                List<Map<String, Object>> recs = records(p.get("familyUserId"), types(code), range[0], range[1]);
                Map<String, Object> dict = new LinkedHashMap<>();
                dict.put("itemType", code);
                dict.put("itemName", names.getOrDefault(code, code));
                Map<String, Object> module = new LinkedHashMap<>();
                module.put("itemDict", dict);
                // Packs read recs.get(recs.size() - 1) and divide by the count, so they are only
                // called with at least one record; a module with no records, or with no pack, gets
                // null data.
                module.put("itemData", recs.isEmpty() || !packs.containsKey(code) ? null : packs.get(code).build(recs, p));
                modules.add(module);
            }
            return modules;
        });
        server.route("/user/module/getHealthDataBox", (p, ex) -> {
            long[] range = range(BackendServer.need(p, "dateStr"), Integer.parseInt(BackendServer.need(p, "dateRange")));
            Map<String, Integer> risks = risks(records(p.get("familyUserId"), card(p), range[0], range[1]));
            int normal = risks.getOrDefault(null, 0), total = 0;
            for (int n : risks.values()) total += n;
            String top = null;
            for (Map.Entry<String, Integer> e : risks.entrySet())
                if (e.getKey() != null && (top == null || e.getValue() > risks.get(top))) top = e.getKey();
            double share = total == 0 ? 0 : (total - normal) / (double) total;
            // The abnormal share picks the band: 3 of 10 abnormal gives 0.3, at most 1/3, so LOW
            // and colour 2; 5 of 10 gives MIDDLE and 8 of 10 gives HIGH, and both of these get
            // colour 3.
            String status = total == 0 ? "NONE" : share == 0 ? "NORMAL" : share <= 1 / 3.0 ? "LOW" : share <= 2 / 3.0 ? "MIDDLE" : "HIGH";
            Map<String, Object> box = new LinkedHashMap<>();
            box.put("riskList", total == 0 ? null : Collections.singletonList(top == null ? "Normal" : top));
            box.put("healthStatus", status);
            box.put("healthStatusColor", total == 0 ? null : share == 0 ? 1 : share <= 1 / 3.0 ? 2 : 3);
            // The interpretation is a member's benefit.
            Map<String, Object> main = p.get("mainUserId") == null ? null : server.account(p.get("mainUserId"));
            boolean member = main != null && main.get("benefits") instanceof List && !((List<?>) main.get("benefits")).isEmpty();
            box.put("riskInterpret", !member || total == 0 ? null : String.format(Locale.ROOT,
                    "%d of %d readings were abnormal%s.", total - normal, total, top == null ? "" : ", most often: " + top));
            return box;
        });
        server.route("/measure/measureDataCountInfo", (p, ex) -> {
            Map<String, Integer> risks = risks(records(BackendServer.need(p, "uid"), types(BackendServer.need(p, "measureItemType")),
                    p.get("beginTimestamp") == null ? Long.MIN_VALUE : Long.parseLong(p.get("beginTimestamp")),
                    p.get("endTimestamp") == null ? Long.MAX_VALUE : Long.parseLong(p.get("endTimestamp"))));
            List<Object> abnormal = new ArrayList<>(), normal = new ArrayList<>();
            for (Map.Entry<String, Integer> e : risks.entrySet())
                (e.getKey() == null ? normal : abnormal).add(item(e.getKey() == null ? "Normal" : e.getKey(), e.getValue()));
            Map<String, Object> summary = new LinkedHashMap<>();
            summary.put("abnormalRiskList", abnormal);
            summary.put("normalRiskList", normal);
            return summary;
        });
        server.route("/measure/hasMeasuredDate", (p, ex) -> {
            long[] month = range(BackendServer.need(p, "date"), 3);
            Map<String, Object> days = new LinkedHashMap<>();
            for (Map<String, Object> r : records(BackendServer.need(p, "uid"), types(BackendServer.need(p, "measureItemType")), month[0], month[1]))
                days.putIfAbsent(String.valueOf(r.get("time")).substring(0, 10), Collections.singletonMap("recordTime", time(r)));
            return new ArrayList<>(days.values());
        });
        BackendServer.Handler upload = (p, ex) -> {
            String type = BackendServer.need(p, "measureItemType");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new java.util.Date());
            List<String> types = aliases.get(type);
            // A code that stands for several types takes one value of each, in their order.
            for (int i = 0; i < (types == null ? 1 : types.size()); i++) {
                String key = i == 0 ? "value" : "value" + (i + 1);
                Map<String, Object> r = map("uid", BackendServer.need(p, "uid"), "type", types == null ? type : types.get(i),
                        "time", now, "value", Double.valueOf(BackendServer.need(p, key)));
                if (types == null && p.get("value2") != null) r.put("value2", Double.valueOf(p.get("value2")));
                if (p.get("flag") != null) r.put("flag", Integer.valueOf(p.get("flag")));
                addRecord(r);
            }
            return "saved";
        };
        server.route("/measure/upload", upload);
        server.route("/bs/upload", upload);
        server.route("/measure/getDataHistoryList", (p, ex) -> entries(records(BackendServer.need(p, "uid"),
                types(BackendServer.need(p, "measureItemType")),
                p.get("beginTimestamp") == null ? Long.MIN_VALUE : Long.parseLong(p.get("beginTimestamp")),
                p.get("endTimestamp") == null ? Long.MAX_VALUE : Long.parseLong(p.get("endTimestamp")))));
        server.route("/ppg/ppg/hrv/list", (p, ex) -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> r : records(BackendServer.need(p, "uid"), list("hrv"),
                    Long.parseLong(BackendServer.need(p, "startTimestamp")), Long.parseLong(BackendServer.need(p, "endTimestamp"))))
                found.add(map("assessTime", time(r), "avgHrv", r.get("value"), "gradeCode", r.get("grade")));
            return found;
        });
        server.route("/heart/ppg/result/countV2", (p, ex) -> ((Map<?, ?>) packs.get("heart_ppg").build(records(BackendServer.need(p, "uid"),
                list("heart_ppg"), Long.parseLong(BackendServer.need(p, "minTime")), Long.parseLong(BackendServer.need(p, "maxTime"))), p)).get("ppgPack"));
        server.route("/measure/ecg/getStatistic", (p, ex) -> {
            Map<String, Object> counts = new LinkedHashMap<>();
            List<Map<String, Object>> recs = records(BackendServer.need(p, "uid"), list("heart_ecg"),
                    Long.parseLong(BackendServer.need(p, "beginTimestamp")), Long.parseLong(BackendServer.need(p, "endTimestamp")));
            for (Map<String, Object> r : recs) counts.merge(String.valueOf(r.get("grade")), 1, (a, b) -> (Integer) a + (Integer) b);
            return map("totalCount", recs.size(), "resultMap", counts);
        });
        server.route("/user/module/getGradeRecords", (p, ex) ->
                entries(records(BackendServer.need(p, "uid"), card(p), Long.MIN_VALUE, Long.MAX_VALUE)));
        server.route("/measure/queryMaterialArticle", (p, ex) ->
                articles.getOrDefault(BackendServer.need(p, "measureItemType"), Collections.emptyList()));
        server.route("/user/health/getControlTargets", (p, ex) -> {
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> t : targets) if (String.valueOf(t.get("uid")).equals(p.get("familyUserId"))) found.add(t);
            return found;
        });
    }

    /** A record as the history lists read it, with its module's name and its risk. */
    private Map<String, Object> entry(Map<String, Object> r) {
        String type = String.valueOf(r.get("type"));
        Grader g = graders.get(type);
        String risk = g == null ? null : g.risk(r);
        return map("duid", r.get("duid"), "type", type, "name", names.getOrDefault(type, type), "value", r.get("value"),
                "value2", r.get("value2"), "grade", r.get("grade"), "risk", risk == null ? "Normal" : risk, "recordTime", time(r));
    }

    private List<Object> entries(List<Map<String, Object>> recs) {
        List<Object> found = new ArrayList<>();
        for (int i = recs.size() - 1; i >= 0; i--) found.add(entry(recs.get(i)));
        return found;
    }

    /** Adds a record: uid, type, time "yyyy-MM-dd HH:mm", value and the type's other fields. */
    public void addRecord(Map<String, Object> record) {
        server.records.add(new LinkedHashMap<>(record));
    }

    private List<String> card(Map<String, String> p) {
        List<String> codes = cards.get(BackendServer.need(p, "cardType"));
        if (codes == null) throw new BackendServer.Fail(404, "no card " + p.get("cardType"));
        return codes;
    }

    private List<String> types(String code) {
        return aliases.getOrDefault(code, Collections.singletonList(code));
    }

    static Map<String, Object> item(String name, Object count) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("name", name);
        item.put("count", count);
        return item;
    }

    static long time(Map<String, Object> r) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).parse(String.valueOf(r.get("time"))).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + r.get("time"));
        }
    }

    static double value(Map<String, Object> r, String key) {
        return ((Number) r.get(key)).doubleValue();
    }

    /** The first and last millisecond of the day (dateRange 1), week from Monday (2), month (3) or year (4) of a date. */
    static long[] range(String date, int dateRange) throws ParseException {
        Calendar c = Calendar.getInstance();
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date.substring(0, 10)));
        int field = Calendar.DATE;
        if (dateRange == 2) {
            // Steps back to Monday: (DAY_OF_WEEK + 5) % 7 is 6 for Sunday (1), 0 for Monday (2)
            // and 2 for Wednesday (4).
            c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            field = Calendar.WEEK_OF_YEAR;
        } else if (dateRange == 3) {
            c.set(Calendar.DAY_OF_MONTH, 1);
            field = Calendar.MONTH;
        } else if (dateRange == 4) {
            c.set(Calendar.DAY_OF_YEAR, 1);
            field = Calendar.YEAR;
        }
        long start = c.getTimeInMillis();
        c.add(field, 1);
        // The end is the next period's start minus one millisecond, so a day ends at 23:59:59.999
        // and records use inclusive bounds.
        return new long[]{start, c.getTimeInMillis() - 1};
    }

    /** The user's records of these types between the two times, oldest first. */
    List<Map<String, Object>> records(String uid, List<String> types, long from, long to) {
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (server.records) {
            for (Map<String, Object> r : server.records)
                if (String.valueOf(uid).equals(BackendServer.str(r.get("uid"))) && types.contains(String.valueOf(r.get("type")))
                        && time(r) >= from && time(r) <= to) found.add(r);
        }
        found.sort((a, b) -> Long.compare(time(a), time(b)));
        return found;
    }

    /** The records counted by their risk; the key null counts the normal ones. */
    Map<String, Integer> risks(List<Map<String, Object>> recs) {
        Map<String, Integer> risks = new LinkedHashMap<>();
        for (Map<String, Object> r : recs) {
            Grader g = graders.get(String.valueOf(r.get("type")));
            risks.merge(g == null ? null : g.risk(r), 1, Integer::sum);
        }
        return risks;
    }

    /** The records in groups: each record alone for a day (dateRange 1), by day for a week or month, by month for a year. */
    static List<List<Map<String, Object>>> buckets(List<Map<String, Object>> recs, Map<String, String> p) {
        Map<String, List<Map<String, Object>>> groups = new LinkedHashMap<>();
        for (int i = 0; i < recs.size(); i++) {
            String time = String.valueOf(recs.get(i).get("time"));
            // On the day range each record's index is its own key, so every record stands alone;
            // otherwise the first 7 characters of the time ("yyyy-MM") group by month on the year
            // range, and the first 10 group by day.
            String key = "1".equals(p.get("dateRange")) ? String.valueOf(i) : time.substring(0, "4".equals(p.get("dateRange")) ? 7 : 10);
            groups.computeIfAbsent(key, k -> new ArrayList<>()).add(recs.get(i));
        }
        return new ArrayList<>(groups.values());
    }

    static double average(List<Map<String, Object>> recs, String key) {
        double sum = 0;
        for (Map<String, Object> r : recs) sum += value(r, key);
        return sum / recs.size();
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static List<String> list(String... items) {
        return Arrays.asList(items);
    }
}
