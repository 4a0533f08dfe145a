/*
 * Stand-in for the game's app-config CDN: GET /appconf/{gameId}/{name}.json answers with the X-IGG
 * header the primary config of the game id, or the config of that name when one was made with
 * content(gameId, name) (e.g. "compliance_v4"). The primary config's "_" field is the metadata JSON
 * in Base64 (the format IGGServerListDecryptUtil reads); the metadata names this server itself as
 * the UMS, PMS and API-gateway prefix, and its event streams ("ec"). Contents and metadata are kept
 * in the server's state, so a test can change them; setDown(true) makes the endpoint answer 500.
 * Every answer names the client's address (X-IGG-Client-IP) and the node that served it
 * (X-IGG-Node).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppConfigEndpoints {

    private static final String CONTENTS = "appconf.contents";
    private static final String NAMED_CONTENTS = "appconf.namedContents";
    private static final String METADATA = "appconf.metadata";
    private static final String DOWN = "appconf.down";
    private static final String NODE = "local";

    private AppConfigEndpoints() {
    }

    static void register() {
        GameServer.route("GET", "/appconf/{gameId}/{name}.json", AppConfigEndpoints::appConfig);
    }

    /**
     * The config of the game id without its "_" field (Messages, Update, InformedConsent, Misc):
     * the live object, which a test may change.
     */
    public static synchronized JSONObject content(String gameId) throws Exception {
        Map<String, JSONObject> contents = map(CONTENTS);
        if (!contents.containsKey(gameId)) {
            contents.put(gameId, defaultContent());
        }
        return contents.get(gameId);
    }

    /**
     * The config of that name for the game id, served in place of the primary one: the live object,
     * empty at first, which a test may change.
     */
    public static synchronized JSONObject content(String gameId, String name) {
        return map(NAMED_CONTENTS).computeIfAbsent(gameId + "/" + name, key -> new JSONObject());
    }

    /**
     * The metadata of the game id (flags.game and the server lists "ums", "pms", "api_gateway",
     * whose prefix is this server's base URL): the live object, which a test may change.
     */
    public static synchronized JSONObject metadata(String gameId) throws Exception {
        Map<String, JSONObject> metadata = map(METADATA);
        if (!metadata.containsKey(gameId)) {
            metadata.put(gameId, defaultMetadata());
        }
        return metadata.get(gameId);
    }

    /**
     * While down, every app config request is answered 500.
     */
    public static void setDown(boolean down) {
        GameServer.state().put(DOWN, down);
    }

    private static GameServer.Response appConfig(GameServer.Request request) throws Exception {
        if (Boolean.TRUE.equals(GameServer.state().get(DOWN))) {
            return GameServer.Response.text(500, "app config service down");
        }
        String gameId = request.param("gameId");
        JSONObject named = map(NAMED_CONTENTS).get(gameId + "/" + request.param("name"));
        if (named != null) {
            return client(GameServer.Response.json(named).header("X-IGG", "1"), request);
        }
        JSONObject config = new JSONObject(content(gameId).toString());
        String metadata = metadata(gameId).toString();
        config.put("_", Base64.getEncoder().encodeToString(metadata.getBytes(StandardCharsets.UTF_8)));
        return client(GameServer.Response.json(config).header("X-IGG", "1"), request);
    }

    private static GameServer.Response client(GameServer.Response response, GameServer.Request request) {
        return response.header("X-IGG-Client-IP", request.remoteAddress).header("X-IGG-Node", NODE);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, JSONObject> map(String key) {
        return (Map<String, JSONObject>) GameServer.state().computeIfAbsent(key, k -> new ConcurrentHashMap<String, JSONObject>());
    }

    private static JSONObject defaultContent() throws Exception {
        JSONObject messages = new JSONObject()
                .put("update", "A new version is ready.")
                .put("forceUpdate", "Please update the game to go on playing.")
                .put("login", "Welcome back!")
                .put("maintain_title", "Maintenance")
                .put("maintain", "The servers are being maintained.");
        JSONObject isMaintain = new JSONObject()
                .put("state", "0")
                .put("offset", "-05:00")
                .put("startAt", "2024-01-01 00:00")
                .put("endAt", "2024-01-01 02:00");
        JSONObject update = new JSONObject()
                .put("title", "Update")
                .put("message", "A new version is ready.")
                .put("bundleURL", "https://store.example/apps/game")
                .put("isMaintain", isMaintain);
        return new JSONObject()
                .put("Messages", new JSONObject().put("content", messages))
                .put("Update", update)
                .put("InformedConsent", new JSONObject().put("mode", "asap"))
                .put("Misc", new JSONObject().put("rating", 1));
    }

    private static JSONObject defaultMetadata() throws Exception {
        String base = GameServer.baseUrl();
        return new JSONObject()
                .put("flags", new JSONObject().put("game", 1))
                .put("ec", EventEndpoints.config())
                .put("ums", serverList(new JSONArray().put(base)))
                .put("pms", serverList(new JSONArray().put(base)))
                .put("api_gateway", serverList(new JSONArray().put(new JSONObject().put("prefix", base).put("timeout", 10))));
    }

    private static JSONObject serverList(JSONArray sal) throws Exception {
        return new JSONObject()
                .put("sal", sal)
                .put("sal_rule_mode", "GENERAL")
                .put("updated_at", "2024-01-01 00:00");
    }
}
