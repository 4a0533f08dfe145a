/*
 * Stand-in for the game's servers, account part of the API gateway: the web SSO token of an access
 * key, the accounts bound to an access key's user, and whether an email is bound. It answers from
 * the account state that the account endpoints keep (access keys, bindings, emails with their game):
 * {"error":{"code":0},"data":{...}}; an access key that is not known gets code 911 (session
 * expired).
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class GatewayAccountEndpoints {

    /** Seconds a web SSO token is accepted. */
    private static final long SSO_TOKEN_LIFETIME = 3600;

    private GatewayAccountEndpoints() {
    }

    static void register() {
        GameServer.route("POST", "/ums/member/sso_token", GatewayAccountEndpoints::ssoToken);
        GameServer.route("GET", "/ums/member/binding_profiles", GatewayAccountEndpoints::bindingProfiles);
        GameServer.route("GET", "/ums/member/email/bind_state", GatewayAccountEndpoints::emailBindState);
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(String key) {
        return (Map<String, V>) GameServer.state().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }

    /**
     * A new token each time, kept with the user it was made for.
     */
    private static GameServer.Response ssoToken(GameServer.Request request) throws Exception {
        String iggId = GatewayAccountEndpoints.<String>map("account.accessKeys").get(String.valueOf(request.param("access_token")));
        if (iggId == null) {
            return answer(911, null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        GatewayAccountEndpoints.<String>map("account.ssoTokens").put(token, iggId);
        return answer(0, new JSONObject()
                .put("sso_token", token)
                .put("expires_at", System.currentTimeMillis() / 1000 + SSO_TOKEN_LIFETIME));
    }

    /**
     * The user's bindings whose type is among "types" (comma-separated), each {type, key, label};
     * the label is the key, except for a guest, which has none.
     */
    private static GameServer.Response bindingProfiles(GameServer.Request request) throws Exception {
        String iggId = GatewayAccountEndpoints.<String>map("account.accessKeys").get(String.valueOf(request.param("access_token")));
        if (iggId == null) {
            return answer(911, null);
        }
        String types = request.param("types");
        Set<String> wanted = new HashSet<>(Arrays.asList(types == null ? new String[0] : types.split(",")));
        Map<String, String> bindings = GatewayAccountEndpoints.<Map<String, String>>map("account.bindings").get(iggId);
        JSONArray profiles = new JSONArray();
        if (bindings != null) {
            for (Map.Entry<String, String> binding : bindings.entrySet()) {
                if (wanted.contains(binding.getKey())) {
                    profiles.put(new JSONObject()
                            .put("type", binding.getKey())
                            .put("key", binding.getValue())
                            .put("label", "guest".equals(binding.getKey()) ? "" : binding.getValue()));
                }
            }
        }
        return answer(0, new JSONObject().put("profiles", profiles));
    }

    /**
     * bound: the email is bound in the game of the request (header IGG-GameId);
     * bound_in_other_game: it is bound in another game.
     */
    private static GameServer.Response emailBindState(GameServer.Request request) throws Exception {
        String game = GatewayAccountEndpoints.<String>map("account.emailGames").get(String.valueOf(request.param("email")));
        boolean bound = game != null && game.equals(request.header("IGG-GameId"));
        return answer(0, new JSONObject().put("bound", bound).put("bound_in_other_game", game != null && !bound));
    }

    private static GameServer.Response answer(int code, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("error", new JSONObject().put("code", code));
        if (data != null) {
            body.put("data", data);
        }
        return GameServer.Response.json(body);
    }
}
