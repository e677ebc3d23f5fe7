// Stand-in for the app's backend (see BackendServer): the health-record paths (Api.HealthDocument), each member's
// allergies, medications, past and family diseases and surgeries, and the disease and surgery lists to choose from.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static server.BackendServer.need;
import static server.BackendServer.str;

class HealthDocRoutes {
    private static final Type LIST = new TypeToken<List<Object>>() {}.getType();
    private final BackendServer server;
    private final Gson gson = new Gson();
    /** Each member's entries by "uid/kind": "his" + hisType, "disease" + type (0 past, 1 family), "operation"; seed "entries". */
    private final Map<String, List<Object>> entries = Collections.synchronizedMap(new HashMap<>());

    @SuppressWarnings("unchecked")
    HealthDocRoutes(BackendServer server) {
        this.server = server;
        Map<String, Object> seed = gson.fromJson(new InputStreamReader(
                HealthDocRoutes.class.getResourceAsStream("/server/healthdoc.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        for (Map.Entry<String, Object> e : ((Map<String, Object>) seed.get("entries")).entrySet())
            entries.put(e.getKey(), new ArrayList<>((List<Object>) e.getValue()));

        server.route("/health/archives/queryUserRecords", (p, ex) -> of(member(p, "userId", ex) + "/his" + need(p, "hisType")));
        server.route("/health/archives/addUserRecord", (p, ex) -> put(member(p, "userId", ex) + "/his" + need(p, "hisType"), need(p, "records")));
        server.route("/health/archives/selectDiseasePage", (p, ex) -> seed.get("diseases"));
        server.route("/health/archives/selectOperationPage", (p, ex) -> seed.get("operations"));
        server.route("/health/archives/disease/history", (p, ex) ->
                Collections.singletonMap("riskList", of(member(p, "familyUserId", ex) + "/disease" + need(p, "type"))));
        server.route("/health/archives/disease/history/add", (p, ex) ->
                put(member(p, "familyUserId", ex) + "/disease" + need(p, "type"), need(p, "diseases")));
        server.route("/health/archives/operation/history", (p, ex) -> of(member(p, "familyUserId", ex) + "/operation"));
        server.route("/health/archives/operation/history/add", (p, ex) ->
                put(member(p, "familyUserId", ex) + "/operation", need(p, "operations")));
    }

    /** The member [key] names: the signed-in user or one of their family; a failure otherwise. */
    private String member(Map<String, String> p, String key, com.sun.net.httpserver.HttpExchange ex) {
        String me = str(server.signedIn(ex).get("uid")), uid = need(p, key);
        if (!me.equals(uid)) server.link(me, uid);
        return uid;
    }

    private List<Object> of(String key) { return entries.getOrDefault(key, Collections.emptyList()); }

    /** Keeps the JSON array [json] as the whole of [key]'s entries. */
    private String put(String key, String json) {
        entries.put(key, gson.fromJson(json, LIST));
        return "saved";
    }
}
