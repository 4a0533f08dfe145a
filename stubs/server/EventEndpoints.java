/*
 * Stand-in for the event streams the SDK uploads its events to (AWSDefaultKinesisStream):
 * POST /streams/{stream}/records with {"stream": name, "records": [packet, ...]} keeps every packet
 * under its stream name, in the order received, so a test can read them back (records(stream)).
 * config() is the "ec" part of the app config's metadata that names these streams.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventEndpoints {

    public static final String SDK_STREAM = "sdk-events";
    public static final String GAME_STREAM = "game-events";
    private static final String RECORDS = "events.records";

    private EventEndpoints() {
    }

    static void register() {
        GameServer.route("POST", "/streams/{stream}/records", EventEndpoints::putRecords);
    }

    /**
     * The packets received on the stream so far (the SDK's built-in stream is "sdk-default").
     */
    public static List<JSONObject> records(String stream) {
        return new ArrayList<>(streams().getOrDefault(stream, new CopyOnWriteArrayList<>()));
    }

    /**
     * {"v1": {"streams": [access key id, secret key, "region;sdk stream", "region;game stream"],
     * "global": {"edges": [1, 1048576, 60], "levels": 511}}}: every packet is uploaded at once, every
     * level passes.
     */
    public static JSONObject config() throws Exception {
        JSONArray streams = new JSONArray()
                .put("stand-in-key")
                .put("stand-in-secret")
                .put("local;" + SDK_STREAM)
                .put("local;" + GAME_STREAM);
        JSONObject global = new JSONObject()
                .put("edges", new JSONArray().put(1).put(1048576).put(60))
                .put("levels", 511);
        return new JSONObject().put("v1", new JSONObject().put("streams", streams).put("global", global));
    }

    private static GameServer.Response putRecords(GameServer.Request request) throws Exception {
        JSONArray records = request.json().getJSONArray("records");
        List<JSONObject> kept = streams().computeIfAbsent(request.param("stream"), k -> new CopyOnWriteArrayList<>());
        for (int i = 0; i < records.length(); i++) {
            kept.add(records.getJSONObject(i));
        }
        return GameServer.Response.json(new JSONObject().put("failed", 0).put("received", records.length()));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<JSONObject>> streams() {
        return (Map<String, List<JSONObject>>) GameServer.state().computeIfAbsent(RECORDS, k -> new ConcurrentHashMap<String, List<JSONObject>>());
    }
}
