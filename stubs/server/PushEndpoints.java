/*
 * Stand-in for the game's push server (the device API of IGGMobileDeviceService): devices register
 * their push token, take it off, update it; users set the message types they want; the state of
 * each message sent is reported back (delivered, opened). State, in GameServer.state():
 *   "push.devices":  Map<String regId, Map<String, String>> — the fields of the last registration
 *                    (d_type, iggid, g_id, d_adid, d_model, ...) plus "registrations", how many
 *                    times this token was sent;
 *   "push.messages": Map<String qid, Map<String, String>> — messages sent (sendMessage), with their
 *                    "state" ("1" sent, then as reported: "2" delivered, "3" opened, "5" in game);
 *   "push.users":    Map<String gameId + ":" + iggId, Map<String, String>> (set_user.php);
 *   "push.messageTypes": Map<String gameId, List<String>> — the game's message types.
 * Answers are the CGI shape {"errCode":0,"errStr":"","result":{"return":{"success":"1"|"0"}}};
 * a request without its required fields gets HTTP 400.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushEndpoints {

    private static final String[] DEVICE_FIELDS = {"d_type", "iggid", "g_id", "tz_timezone", "d_country",
            "d_language", "nickname", "d_adid", "d_serial_id", "d_model", "d_manufacturer", "d_os_version",
            "d_operator_code", "d_operator_name", "d_push_disabled"};

    private PushEndpoints() {
    }

    static void register() {
        GameServer.route("POST", "/api/register_device.php", PushEndpoints::registerDevice);
        GameServer.route("POST", "/api/unregister_device.php", PushEndpoints::unregisterDevice);
        GameServer.route("POST", "/api/set_device.php", PushEndpoints::setDevice);
        GameServer.route("POST", "/api/set_user.php", PushEndpoints::setUser);
        GameServer.route("GET", "/api/get_msg_type.php", PushEndpoints::messageTypesOfGame);
        GameServer.route("POST", "/api/set_msg_opened.php", PushEndpoints::markMessage);
    }

    /**
     * The registered devices, by registration id (live).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> devices() {
        return (Map<String, Map<String, String>>) GameServer.state()
                .computeIfAbsent("push.devices", key -> new ConcurrentHashMap<String, Map<String, String>>());
    }

    /**
     * The messages sent, by message id (live).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> messages() {
        return (Map<String, Map<String, String>>) GameServer.state()
                .computeIfAbsent("push.messages", key -> new ConcurrentHashMap<String, Map<String, String>>());
    }

    /**
     * The users' message settings, by gameId:iggId (live).
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> users() {
        return (Map<String, Map<String, String>>) GameServer.state()
                .computeIfAbsent("push.users", key -> new ConcurrentHashMap<String, Map<String, String>>());
    }

    /**
     * The message types of a game (live; empty until set).
     */
    @SuppressWarnings("unchecked")
    public static List<String> messageTypes(String gameId) {
        Map<String, List<String>> types = (Map<String, List<String>>) GameServer.state()
                .computeIfAbsent("push.messageTypes", key -> new ConcurrentHashMap<String, List<String>>());
        return types.computeIfAbsent(gameId, key -> new CopyOnWriteArrayList<>());
    }

    /**
     * Sends a message: it gets a new id, is stored as sent, and its push data (msg, m_qid) is
     * returned for the push service stand-in to deliver.
     */
    public static Map<String, String> sendMessage(String msg) {
        String qid = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Map<String, String> message = new ConcurrentHashMap<>();
        message.put("msg", msg);
        message.put("state", "1");
        messages().put(qid, message);
        Map<String, String> data = new HashMap<>();
        data.put("msg", msg);
        data.put("m_qid", qid);
        return data;
    }

    private static GameServer.Response registerDevice(GameServer.Request request) {
        String regId = request.param("d_regid");
        String gameId = request.param("g_id");
        if (isEmpty(regId) || isEmpty(gameId) || isEmpty(request.param("d_type"))) {
            return GameServer.Response.text(400, "d_type, g_id and d_regid are required");
        }
        String oldRegId = request.param("d_old_regid");
        Map<String, String> device = null;
        if (!isEmpty(oldRegId) && !oldRegId.equals(regId)) {
            device = devices().remove(oldRegId);
        }
        if (device == null) {
            device = devices().get(regId);
        }
        if (device == null) {
            device = new ConcurrentHashMap<>();
            device.put("registrations", "0");
        }
        for (String field : DEVICE_FIELDS) {
            String value = request.param(field);
            if (value != null) {
                device.put(field, value);
            }
        }
        device.put("registrations", String.valueOf(Integer.parseInt(device.get("registrations")) + 1));
        devices().put(regId, device);
        return answer(true);
    }

    private static GameServer.Response unregisterDevice(GameServer.Request request) {
        String regId = request.param("d_regid");
        String gameId = request.param("g_id");
        if (isEmpty(regId) || isEmpty(gameId)) {
            return GameServer.Response.text(400, "g_id and d_regid are required");
        }
        Map<String, String> device = devices().get(regId);
        boolean removed = device != null && gameId.equals(device.get("g_id")) && devices().remove(regId, device);
        return answer(removed);
    }

    private static GameServer.Response setDevice(GameServer.Request request) {
        String regId = request.param("d_regid");
        if (isEmpty(regId) || isEmpty(request.param("g_id"))) {
            return GameServer.Response.text(400, "g_id and d_regid are required");
        }
        Map<String, String> device = devices().get(regId);
        if (device == null || !request.param("g_id").equals(device.get("g_id"))) {
            return answer(false);
        }
        for (String field : new String[]{"tz_timezone", "d_country", "d_language", "d_status", "d_mute_start",
                "d_mute_end"}) {
            String value = request.param(field);
            if (value != null) {
                device.put(field, value);
            }
        }
        String newRegId = request.param("new_regid");
        if (!isEmpty(newRegId) && !newRegId.equals(regId)) {
            devices().remove(regId);
            devices().put(newRegId, device);
        }
        return answer(true);
    }

    private static GameServer.Response setUser(GameServer.Request request) {
        String iggId = request.param("iggid");
        String gameId = request.param("g_id");
        if (isEmpty(iggId) || isEmpty(gameId)) {
            return GameServer.Response.text(400, "iggid and g_id are required");
        }
        Map<String, String> user = new ConcurrentHashMap<>();
        for (String field : new String[]{"nickname", "last_login_time", "mt_ids"}) {
            String value = request.param(field);
            if (value != null) {
                user.put(field, value);
            }
        }
        users().put(gameId + ":" + iggId, user);
        return answer(true);
    }

    /**
     * The types, followed by the 32-character signature the client cuts off (MD5 of the JSON).
     */
    private static GameServer.Response messageTypesOfGame(GameServer.Request request) throws Exception {
        String gameId = request.param("g_id");
        if (isEmpty(gameId)) {
            return GameServer.Response.text(400, "g_id is required");
        }
        JSONObject body = new JSONObject()
                .put("errCode", 0)
                .put("errStr", "")
                .put("result", new JSONObject().put("return", new JSONObject()
                        .put("success", "1")
                        .put("types", new JSONArray(messageTypes(gameId)))));
        String json = body.toString();
        byte[] digest = MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8));
        return GameServer.Response.json(json + String.format("%032x", new BigInteger(1, digest)));
    }

    /**
     * A message that was sent takes the state reported; an unknown one is not taken (success "0").
     */
    private static GameServer.Response markMessage(GameServer.Request request) {
        String qid = request.param("qid");
        String status = request.param("q_status");
        if (isEmpty(qid) || isEmpty(status)) {
            return GameServer.Response.text(400, "qid and q_status are required");
        }
        Map<String, String> message = messages().get(qid);
        if (message == null) {
            return answer(false);
        }
        message.put("state", status);
        return answer(true);
    }

    private static GameServer.Response answer(boolean success) {
        try {
            return GameServer.Response.json(new JSONObject()
                    .put("errCode", 0)
                    .put("errStr", "")
                    .put("result", new JSONObject().put("return", new JSONObject().put("success", success ? "1" : "0"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
