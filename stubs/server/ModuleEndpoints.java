/*
 * Stand-in endpoints of the SDK modules (agreement signing, real-name verification and its web
 * panel, in-game reporting), answered from the in-memory state of GameServer:
 *   "modules.agreements"  Map<gameId, List<JSONObject agreement>> (two agreements per game at first use)
 *   "modules.signatures"  Map<gameId + ":" + iggId, Map<Integer agreement id, String version>>
 *   "modules.realname"    Map<gameId + ":" + iggId, JSONObject {state, birth}> (absent = "none")
 *   "modules.holidays"    Set<String yyyyMMdd> (the legal holidays, none at first)
 *   "modules.reports"     List<Map<String, String>> (the fields of each report, in arrival order)
 * The player is the one the access key (or, for the web panel, the SSO token) was handed to:
 * "account.accessKeys" / "account.ssoTokens" of the account endpoints. API-gateway replies are
 * {"error":{"code":0,"message":""},"data":{...}}; code 401 = unknown access key, 400 = a missing field.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ModuleEndpoints {

    private ModuleEndpoints() {
    }

    static void register() {
        GameServer.route("GET", "/sdk/agreement/v1/assigned", ModuleEndpoints::assignedAgreements);
        GameServer.route("GET", "/sdk/agreement/v1/status", ModuleEndpoints::signingStatus);
        GameServer.route("POST", "/sdk/agreement/v1/sign", ModuleEndpoints::sign);
        GameServer.route("POST", "/sdk/agreement/v1/terminate", ModuleEndpoints::terminate);
        GameServer.route("GET", "/sdk/realname/v1/state", ModuleEndpoints::realNameState);
        GameServer.route("GET", "/game/realname/{gameId}", ModuleEndpoints::realNamePanel);
        GameServer.route("POST", "/game/realname/{gameId}/submit", ModuleEndpoints::realNameSubmit);
        GameServer.route("POST", "/sdk/report/v1/violation", ModuleEndpoints::report);
    }

    // -- agreement signing --

    private static GameServer.Response assignedAgreements(GameServer.Request request) throws Exception {
        boolean setting = "setting".equals(request.param("scene"));
        JSONArray list = new JSONArray();
        for (JSONObject agreement : agreements(request.param("game_id"))) {
            if (!setting || agreement.optBoolean("show_in_setting_page")) {
                list.put(agreement);
            }
        }
        return ok(new JSONObject().put("agreements", list));
    }

    /**
     * Status 1 when the player has signed the current version of every agreement of the game,
     * else 2 with the file of the agreements still to sign.
     */
    private static GameServer.Response signingStatus(GameServer.Request request) throws Exception {
        String gameId = request.param("game_id");
        String iggId = iggIdOfAccessKey(request.param("access_token"));
        if (iggId == null) {
            return error(401, "unknown access token");
        }
        Map<Integer, String> signed = signatures(gameId, iggId);
        JSONArray unsigned = new JSONArray();
        for (JSONObject agreement : agreements(gameId)) {
            if (!agreement.optString("version").equals(signed.get(agreement.optInt("id")))) {
                unsigned.put(agreement);
            }
        }
        JSONObject data = new JSONObject().put("status", unsigned.length() == 0 ? 1 : 2);
        if (unsigned.length() > 0) {
            data.put("file", new JSONObject()
                    .put("title", "Agreements updated")
                    .put("caption", "Please read and accept the agreements below to go on playing.")
                    .put("action_sign", "Accept")
                    .put("agreements", unsigned));
        }
        return ok(data);
    }

    private static GameServer.Response sign(GameServer.Request request) throws Exception {
        String iggId = iggIdOfAccessKey(request.param("access_token"));
        if (iggId == null) {
            return error(401, "unknown access token");
        }
        JSONArray agreements = new JSONArray(request.param("agreements") == null ? "[]" : request.param("agreements"));
        if (agreements.length() == 0) {
            return error(400, "no agreements");
        }
        Map<Integer, String> signed = signatures(request.param("game_id"), iggId);
        for (int i = 0; i < agreements.length(); i++) {
            JSONObject agreement = agreements.getJSONObject(i);
            signed.put(agreement.getInt("id"), agreement.getString("version"));
        }
        return ok(new JSONObject());
    }

    private static GameServer.Response terminate(GameServer.Request request) throws Exception {
        String iggId = iggIdOfAccessKey(request.param("access_token"));
        if (iggId == null) {
            return error(401, "unknown access token");
        }
        signatures(request.param("game_id"), iggId).clear();
        return ok(new JSONObject());
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> agreements(String gameId) throws Exception {
        Map<String, List<JSONObject>> all = (Map<String, List<JSONObject>>) GameServer.state()
                .computeIfAbsent("modules.agreements", k -> new ConcurrentHashMap<String, List<JSONObject>>());
        String id = String.valueOf(gameId);
        if (!all.containsKey(id)) {
            List<JSONObject> list = new CopyOnWriteArrayList<>();
            list.add(agreement(1, "Terms of Service", 1, "1.0", "/agreements/" + id + "/terms", true));
            list.add(agreement(2, "Privacy Policy", 2, "1.0", "/agreements/" + id + "/privacy", true));
            all.putIfAbsent(id, list);
        }
        return all.get(id);
    }

    private static JSONObject agreement(int id, String title, int type, String version, String path, boolean inSetting) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("type", type).put("version", version)
                .put("url", GameServer.baseUrl() + path).put("localized_name", title).put("inner_version", 1)
                .put("show_in_setting_page", inSetting);
    }

    @SuppressWarnings("unchecked")
    private static Map<Integer, String> signatures(String gameId, String iggId) {
        Map<String, Map<Integer, String>> all = (Map<String, Map<Integer, String>>) GameServer.state()
                .computeIfAbsent("modules.signatures", k -> new ConcurrentHashMap<String, Map<Integer, String>>());
        return all.computeIfAbsent(gameId + ":" + iggId, k -> new ConcurrentHashMap<>());
    }

    // -- real-name verification --

    /**
     * The player's state; for a verified one whether the player is a minor (under 18), the
     * juveniles level ("1" under 8, "2" under 16, "3" under 18) and whether today is one of the
     * legal holidays.
     */
    private static GameServer.Response realNameState(GameServer.Request request) throws Exception {
        String iggId = iggIdOfAccessKey(request.param("access_token"));
        if (iggId == null) {
            return error(401, "unknown access token");
        }
        JSONObject stored = realName().get(request.param("game_id") + ":" + iggId);
        JSONObject data = new JSONObject().put("state", stored == null ? "none" : stored.getString("state"));
        int age = stored == null ? -1 : age(stored.optString("birth"));
        data.put("minor", age >= 0 && age < 18);
        data.put("juveniles_level", age < 0 || age >= 18 ? "" : age < 8 ? "1" : age < 16 ? "2" : "3");
        data.put("holiday", holidays().contains(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())));
        data.put("server_time", System.currentTimeMillis() / 1000);
        return ok(data);
    }

    private static GameServer.Response realNamePanel(GameServer.Request request) throws Exception {
        String token = request.param("sso_token") == null ? "" : request.param("sso_token");
        String html = "<html><body><h3>Real-name verification</h3>"
                + "<form method=\"post\" action=\"/game/realname/" + request.param("gameId") + "/submit\">"
                + "<input type=\"hidden\" name=\"sso_token\" value=\"" + token.replace("\"", "") + "\">"
                + "<p>Name <input name=\"name\"></p><p>ID number <input name=\"id_number\"></p>"
                + "<p><input type=\"submit\" value=\"Submit\"></p></form></body></html>";
        return GameServer.Response.text(200, html).header("Content-Type", "text/html; charset=utf-8");
    }

    /**
     * An 18-character ID number whose characters 7 to 14 are a birth date (yyyyMMdd) verifies the
     * player at once; anything else is refused with 400.
     */
    private static GameServer.Response realNameSubmit(GameServer.Request request) throws Exception {
        String iggId = iggIdOf("account.ssoTokens", request.param("sso_token"));
        if (iggId == null) {
            return GameServer.Response.text(401, "unknown sso token");
        }
        String id = request.param("id_number") == null ? "" : request.param("id_number");
        String name = request.param("name") == null ? "" : request.param("name").trim();
        String birth = id.length() == 18 ? id.substring(6, 14) : "";
        if (name.isEmpty() || age(birth) < 0) {
            return GameServer.Response.text(400, "name and a valid ID number are needed");
        }
        setRealName(request.param("gameId"), iggId, "authorized", birth);
        return GameServer.Response.text(200, "verified").header("Content-Type", "text/html; charset=utf-8");
    }

    /**
     * The legal holidays (yyyyMMdd), none at first; a test may add some.
     */
    @SuppressWarnings("unchecked")
    public static Set<String> holidays() {
        return (Set<String>) GameServer.state().computeIfAbsent("modules.holidays", k -> ConcurrentHashMap.newKeySet());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> realName() {
        return (Map<String, JSONObject>) GameServer.state()
                .computeIfAbsent("modules.realname", k -> new ConcurrentHashMap<String, JSONObject>());
    }

    /**
     * Whole years since a yyyyMMdd birth date, or -1 when it is no date in the past.
     */
    private static int age(String birth) {
        if (birth == null || !birth.matches("\\d{8}")) {
            return -1;
        }
        Calendar born = Calendar.getInstance();
        born.setLenient(false);
        born.clear();
        try {
            born.set(Integer.parseInt(birth.substring(0, 4)), Integer.parseInt(birth.substring(4, 6)) - 1,
                    Integer.parseInt(birth.substring(6, 8)));
            born.getTimeInMillis();
        } catch (Exception e) {
            return -1;
        }
        Calendar now = Calendar.getInstance();
        if (born.after(now)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    /**
     * Sets the player's state as the review of a submission would ("none", "submitted",
     * "authorized", "exempted"); birth (yyyyMMdd) gives the age of a verified player.
     */
    public static void setRealName(String gameId, String iggId, String state, String birth) throws Exception {
        realName().put(gameId + ":" + iggId, new JSONObject().put("state", state).put("birth", birth));
    }

    // -- in-game reporting --

    private static GameServer.Response report(GameServer.Request request) throws Exception {
        for (String field : new String[]{"game_id", "iggid", "target_iggid", "type"}) {
            String value = request.param(field);
            if (value == null || value.isEmpty()) {
                return error(400, "missing " + field);
            }
        }
        reports().add(new HashMap<>(request.params));
        return ok(new JSONObject().put("report_id", reports().size()));
    }

    /**
     * The reports received, in arrival order.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> reports() {
        return (List<Map<String, String>>) GameServer.state()
                .computeIfAbsent("modules.reports", k -> new CopyOnWriteArrayList<Map<String, String>>());
    }

    // -- shared --

    private static String iggIdOfAccessKey(String accessKey) {
        return iggIdOf("account.accessKeys", accessKey);
    }

    @SuppressWarnings("unchecked")
    private static String iggIdOf(String stateKey, String key) {
        Map<String, String> keys = (Map<String, String>) GameServer.state().get(stateKey);
        return keys == null || key == null ? null : keys.get(key);
    }

    private static GameServer.Response ok(JSONObject data) throws Exception {
        return GameServer.Response.json(new JSONObject()
                .put("error", new JSONObject().put("code", 0).put("message", "")).put("data", data));
    }

    private static GameServer.Response error(int code, String message) throws Exception {
        return GameServer.Response.json(new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)));
    }
}
