// Stand-in for the app's backend (see BackendServer), body data: sleep, SpO2, steps, temperature and weight
// modules and the weight list, each reply computed from the member's records ("sleep": a stretch of "value"
// minutes in "stage" 1 deep, 2 light, 3 REM or 4 awake; "sport_step": "value" steps and "distance" metres;
// "spo2", "tw", "weight": the reading).
package server;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

import static server.DataRoutes.list;
import static server.DataRoutes.map;
import static server.DataRoutes.time;
import static server.DataRoutes.value;

class BodyDataRoutes {
    static final int AWAKE = 4;
    private static final long DAY = 24 * 3600_000L;

    private final BackendServer server;
    private final DataRoutes data;

    @SuppressWarnings("unchecked")
    BodyDataRoutes(BackendServer server, Map<String, Object> seed) {
        this.server = server;
        data = server.data;
        ((Map<String, Object>) seed.get("articles")).putAll((Map<String, Object>) seed.get("bodyDataArticles"));
        ((List<Object>) seed.get("controlTargets")).addAll((List<Object>) seed.get("bodyDataControlTargets"));
        for (Object r : (List<Object>) seed.get("bodyDataRecords")) server.records.add((Map<String, Object>) r);

        data.cards.put("Sleep", list("sleep", "sleep_spo2"));
        data.cards.put("SpO2", list("spo2"));
        data.cards.put("Exercise", list("sport_step"));
        data.cards.put("Temperature", list("tw"));
        data.cards.put("Weight", list("weight"));
        data.aliases.put("sleep_spo2", list("sleep"));
        data.aliases.put("sleep_standard", list("sleep"));
        data.aliases.put("sport_4g", list("sport_step"));
        data.graders.put("sleep", r -> value(r, "stage") == AWAKE ? "Woke at night" : null);
        data.graders.put("spo2", r -> value(r, "value") < 95 ? "Low SpO2" : null);
        data.graders.put("tw", r -> value(r, "value") > 37.2 ? "Fever" : value(r, "value") < 36 ? "Low temperature" : null);
        data.graders.put("weight", r -> {
            double bmi = bmi(BackendServer.str(r.get("uid")), value(r, "value"));
            return bmi == 0 ? null : bmi < 18.5 ? "Underweight" : bmi >= 28 ? "Obese" : bmi >= 24 ? "Overweight" : null;
        });
        data.packs.put("sleep", (recs, p) -> sleep(p));
        data.packs.put("sleep_spo2", (recs, p) -> "1".equals(p.get("dateRange")) ? nightSpo2h(p) : null);
        data.packs.put("spo2", (recs, p) -> map("spo2hPack", readings(recs, p)));
        data.packs.put("tw", (recs, p) -> map("temperaturePack", readings(recs, p)));
        data.packs.put("sport_step", (recs, p) -> map("sportPack", map("valueList", perBucket(recs, p, g -> map(
                "step", sum(g, "value"), "distance", sum(g, "distance"), "recordTime", time(g.get(g.size() - 1)))))));
        data.packs.put("weight", (recs, p) -> map("weightPack", weight(recs, p)));

        server.route("/weight/queryWeightData", (p, ex) -> {
            List<Object> weights = new ArrayList<>();
            for (Map<String, Object> r : data.records(BackendServer.need(p, "uid"), list("weight"), Long.MIN_VALUE, Long.MAX_VALUE))
                weights.add(0, map("weight", r.get("value"), "recordTime", time(r)));
            return weights;
        });
    }

    static double sum(List<Map<String, Object>> recs, String key) {
        double sum = 0;
        for (Map<String, Object> r : recs) sum += r.get(key) instanceof Number ? value(r, key) : 0;
        return sum;
    }

    static double round1(double v) { return Math.round(v * 10) / 10.0; }

    /** Readings grouped by day, or by month on the year range, each group made one point by [f]. */
    static List<Object> perBucket(List<Map<String, Object>> recs, Map<String, String> p, Function<List<Map<String, Object>>, Object> f) {
        TreeMap<String, List<Map<String, Object>>> groups = new TreeMap<>();
        for (Map<String, Object> r : recs)
            groups.computeIfAbsent(String.valueOf(r.get("time")).substring(0, "4".equals(p.get("dateRange")) ? 7 : 10), k -> new ArrayList<>()).add(r);
        List<Object> out = new ArrayList<>();
        for (List<Map<String, Object>> g : groups.values()) out.add(f.apply(g));
        return out;
    }

    /** The average, highest and lowest reading of a group, at the time of its last one. */
    static Map<String, Object> stats(List<Map<String, Object>> g) {
        double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
        for (Map<String, Object> r : g) {
            max = Math.max(max, value(r, "value"));
            min = Math.min(min, value(r, "value"));
        }
        return map("avgValue", round1(sum(g, "value") / g.size()), "maxValue", max, "minValue", min, "recordTime", time(g.get(g.size() - 1)));
    }

    /** SpO2 or temperature: each reading of a day, else a point a day (a month on the year range), and the range's summary. */
    static Map<String, Object> readings(List<Map<String, Object>> recs, Map<String, String> p) {
        List<Object> values = new ArrayList<>();
        if ("1".equals(p.get("dateRange"))) for (Map<String, Object> r : recs) values.add(stats(Collections.singletonList(r)));
        else values = perBucket(recs, p, BodyDataRoutes::stats);
        return map("valueList", values, "summary", stats(recs));
    }

    /** The range's weights (month averages on the year range), their highest, lowest and spread, and the latest BMI. */
    Map<String, Object> weight(List<Map<String, Object>> recs, Map<String, String> p) {
        List<Object> values = new ArrayList<>();
        if ("4".equals(p.get("dateRange")))
            values = perBucket(recs, p, g -> map("weight", round1(sum(g, "value") / g.size()), "recordTime", time(g.get(g.size() - 1))));
        else for (Map<String, Object> r : recs) values.add(map("weight", r.get("value"), "recordTime", time(r)));
        Map<String, Object> st = stats(recs);
        double max = (Double) st.get("maxValue"), min = (Double) st.get("minValue");
        double bmi = bmi(p.get("familyUserId"), value(recs.get(recs.size() - 1), "value"));
        return map("valueList", values, "summary", map("maximumWeight", max, "minimumWeight", min, "difference", round1(max - min), "bmi", bmi));
    }

    /** The range around "dateStr", or for a footprint "date". */
    static long[] range(Map<String, String> p, int dateRange) {
        try {
            return DataRoutes.range(BackendServer.need(p, p.containsKey("date") ? "date" : "dateStr"), dateRange);
        } catch (ParseException e) {
            throw new BackendServer.Fail(400, "dateStr is not a date");
        }
    }

    /** The BMI of a weight for the member's height, 0 without a height. */
    double bmi(String uid, double weight) {
        Map<String, Object> account = server.account(uid);
        double height = account == null || !(account.get("height") instanceof Number) ? 0 : value(account, "height") / 100;
        return height > 0 ? round1(weight / (height * height)) : 0;
    }

    /** The first millisecond of the day of [time]. */
    static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static long end(Map<String, Object> r) { return time(r) + (long) value(r, "value") * 60_000; }

    /** A member's sleep stretches by night, keyed by the day's start: a night is the day it ends on, from noon to noon. */
    TreeMap<Long, List<Map<String, Object>>> nights(String uid, long from, long to) {
        TreeMap<Long, List<Map<String, Object>>> nights = new TreeMap<>();
        for (Map<String, Object> r : data.records(uid, list("sleep"), from - DAY, to + DAY)) {
            long night = dayStart(end(r) + DAY / 2);
            if (night >= from && night <= to) nights.computeIfAbsent(night, k -> new ArrayList<>()).add(r);
        }
        return nights;
    }

    /** A night's sleep in seconds: all, deep, light and REM, and its wakes. */
    static Map<String, Object> statistics(List<Map<String, Object>> night) {
        long[] seconds = new long[AWAKE];
        int wakes = 0;
        for (Map<String, Object> r : night) {
            int stage = (int) value(r, "stage");
            if (stage == AWAKE) wakes++;
            else seconds[stage] += (long) value(r, "value") * 60;
        }
        return map("recordTime", end(night.get(night.size() - 1)), "allSleepTime", seconds[1] + seconds[2] + seconds[3],
                "deepSleepTime", seconds[1], "lowSleepTime", seconds[2], "remSleepTime", seconds[3], "wakeCount", (double) wakes, "isPrecision", 1);
    }

    /** The day's night with its stretches; else a night a day, or a month's nights averaged on the year range. */
    Map<String, Object> sleep(Map<String, String> p) {
        long[] range = range(p, Integer.parseInt(p.get("dateRange")));
        TreeMap<Long, List<Map<String, Object>>> nights = nights(p.get("familyUserId"), range[0], range[1]);
        if ("1".equals(p.get("dateRange"))) {
            List<Map<String, Object>> night = nights.get(range[0]);
            List<Object> segments = new ArrayList<>();
            if (night != null)
                for (Map<String, Object> r : night) segments.add(map("sleepDown", time(r), "sleepUp", end(r), "sleepType", value(r, "stage")));
            return map("sleepSingle", map("valueList", segments, "summary", night == null ? null : statistics(night)));
        }
        List<Object> values = new ArrayList<>();
        TreeMap<String, List<Map<String, Object>>> months = new TreeMap<>();
        for (List<Map<String, Object>> night : nights.values()) {
            Map<String, Object> st = statistics(night);
            if ("4".equals(p.get("dateRange")))
                months.computeIfAbsent(new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(st.get("recordTime")), k -> new ArrayList<>()).add(st);
            else values.add(st);
        }
        for (List<Map<String, Object>> month : months.values()) {
            Map<String, Object> average = new LinkedHashMap<>(month.get(month.size() - 1));
            for (String key : list("allSleepTime", "deepSleepTime", "lowSleepTime", "remSleepTime", "wakeCount")) {
                double total = 0;
                for (Map<String, Object> n : month) total += ((Number) n.get(key)).doubleValue();
                average.put(key, key.equals("wakeCount") ? round1(total / month.size()) : (Object) Math.round(total / month.size()));
            }
            values.add(average);
        }
        return map("sleepMulti", map("valueList", values));
    }

    /** The average SpO2 while asleep in the day's night, and when the night ended; null without a night or readings. */
    Map<String, Object> nightSpo2h(Map<String, String> p) {
        long[] range = range(p, 1);
        String uid = p.get("familyUserId");
        List<Map<String, Object>> night = nights(uid, range[0], range[1]).get(range[0]);
        if (night == null) return null;
        List<Map<String, Object>> readings = data.records(uid, list("spo2"), time(night.get(0)), end(night.get(night.size() - 1)));
        return readings.isEmpty() ? null : map("sleepSpo2h", stats(readings).get("avgValue"), "recordTime", end(night.get(night.size() - 1)));
    }
}
