/*
 * Stand-in for the game's servers, friends part of the API gateway (/sdk/friend/v2/friends/...):
 * friend requests (create, cancel, accept or decline, delete), the friend list and the request
 * list by pages, a friend's remark (info), the relation check and unfriending. The caller is the
 * user of the access key in the IGG-AccessToken header ("account.accessKeys"); a user exists when
 * the account state knows the IGG id ("account.bindings"). Answers are
 * {"error":{"code":0},"data":{...}}. State:
 *   "friends.requests":  target IGG id -> (requester IGG id -> {info, msg, addTime}),
 *   "friends.relations": IGG id -> (friend IGG id -> {info, addTime}) (info: the remark this user
 *                        keeps for the friend; a request's info becomes the requester's remark).
 * addTime is in seconds; lists are in the order of addTime, then IGG id.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FriendsEndpoints {

    private static final String PATH = "/sdk/friend/v2/friends/";

    /** Gateway codes. */
    private static final int OK = 0;
    private static final int SESSION_EXPIRED = 911;
    private static final int BAD_PARAMETER = 5002;
    private static final int NO_SUCH_USER = 40001;
    private static final int SELF = 40002;
    private static final int ALREADY_FRIENDS = 40003;
    private static final int NOT_FRIENDS = 40004;
    private static final int NO_SUCH_REQUEST = 40005;

    /** Request status of request/deal. */
    private static final String ACCEPT = "1";
    private static final String DECLINE = "2";

    private static final Object lock = new Object();

    private FriendsEndpoints() {
    }

    static void register() {
        GameServer.route("POST", PATH + "request/create", r -> answer(r, FriendsEndpoints::createRequest));
        GameServer.route("POST", PATH + "request/cancel", r -> answer(r, FriendsEndpoints::cancelRequest));
        GameServer.route("POST", PATH + "request/deal", r -> answer(r, FriendsEndpoints::dealRequest));
        GameServer.route("POST", PATH + "request/delete", r -> answer(r, FriendsEndpoints::deleteRequest));
        GameServer.route("GET", PATH + "request/list", r -> answer(r, (me, q) -> page(requestsTo(me), q, "msg")));
        GameServer.route("GET", PATH + "relation/list", r -> answer(r, (me, q) -> page(relationsOf(me), q, "info")));
        GameServer.route("GET", PATH + "relation/info", r -> answer(r, FriendsEndpoints::relationInfo));
        GameServer.route("GET", PATH + "relation/exist", r -> answer(r, FriendsEndpoints::relationExists));
        GameServer.route("POST", PATH + "relation/update", r -> answer(r, FriendsEndpoints::updateRelation));
        GameServer.route("POST", PATH + "relation/delete", r -> answer(r, FriendsEndpoints::deleteRelation));
    }

    private interface Action {
        /** The data of a success, or an Integer code. */
        Object run(String me, GameServer.Request request) throws Exception;
    }

    private static GameServer.Response answer(GameServer.Request request, Action action) throws Exception {
        String me = FriendsEndpoints.<String>map("account.accessKeys").get(String.valueOf(request.header("IGG-AccessToken")));
        Object result;
        if (me == null) {
            result = SESSION_EXPIRED;
        } else {
            synchronized (lock) {
                result = action.run(me, request);
            }
        }
        JSONObject body = new JSONObject();
        if (result instanceof Integer) {
            body.put("error", new JSONObject().put("code", result));
        } else {
            body.put("error", new JSONObject().put("code", OK)).put("data", result);
        }
        return GameServer.Response.json(body);
    }

    private static Object createRequest(String me, GameServer.Request r) throws Exception {
        String friend = r.param("friend_iggid");
        if (me.equals(friend)) {
            return SELF;
        }
        if (!map("account.bindings").containsKey(friend)) {
            return NO_SUCH_USER;
        }
        if (relationsOf(me).containsKey(friend)) {
            return ALREADY_FRIENDS;
        }
        requestsTo(friend).put(me, new JSONObject()
                .put("info", String.valueOf(r.param("info")))
                .put("msg", String.valueOf(r.param("msg")))
                .put("addTime", System.currentTimeMillis() / 1000));
        return new JSONObject();
    }

    private static Object cancelRequest(String me, GameServer.Request r) {
        return requestsTo(String.valueOf(r.param("friend_iggid"))).remove(me) == null ? NO_SUCH_REQUEST : new JSONObject();
    }

    private static Object deleteRequest(String me, GameServer.Request r) {
        return requestsTo(me).remove(String.valueOf(r.param("friend_iggid"))) == null ? NO_SUCH_REQUEST : new JSONObject();
    }

    /**
     * Accept: both become friends, this user with the remark info, the requester with the remark
     * of the request. Decline: the request is gone.
     */
    private static Object dealRequest(String me, GameServer.Request r) throws Exception {
        String friend = String.valueOf(r.param("friend_iggid"));
        String status = r.param("status");
        if (!ACCEPT.equals(status) && !DECLINE.equals(status)) {
            return BAD_PARAMETER;
        }
        JSONObject request = requestsTo(me).remove(friend);
        if (request == null) {
            return NO_SUCH_REQUEST;
        }
        if (ACCEPT.equals(status)) {
            long now = System.currentTimeMillis() / 1000;
            relationsOf(me).put(friend, new JSONObject().put("info", String.valueOf(r.param("info"))).put("addTime", now));
            relationsOf(friend).put(me, new JSONObject().put("info", request.getString("info")).put("addTime", now));
            requestsTo(friend).remove(me);
        }
        return new JSONObject();
    }

    private static Object relationInfo(String me, GameServer.Request r) throws Exception {
        String friend = String.valueOf(r.param("friend_iggid"));
        JSONObject relation = relationsOf(me).get(friend);
        return relation == null ? (Object) NOT_FRIENDS : item(friend, relation, "info");
    }

    private static Object relationExists(String me, GameServer.Request r) throws Exception {
        return new JSONObject().put("exist", relationsOf(me).containsKey(String.valueOf(r.param("friend_iggid"))) ? 1 : 0);
    }

    private static Object updateRelation(String me, GameServer.Request r) throws Exception {
        JSONObject relation = relationsOf(me).get(String.valueOf(r.param("friend_iggid")));
        if (relation == null) {
            return NOT_FRIENDS;
        }
        relation.put("info", String.valueOf(r.param("info")));
        return new JSONObject();
    }

    /**
     * Ends the relation for this user; with together=1 for the friend as well.
     */
    private static Object deleteRelation(String me, GameServer.Request r) {
        String friend = String.valueOf(r.param("friend_iggid"));
        if (relationsOf(me).remove(friend) == null) {
            return NOT_FRIENDS;
        }
        if ("1".equals(r.param("together"))) {
            relationsOf(friend).remove(me);
        }
        return new JSONObject();
    }

    /**
     * Page "page" (from 1) of page_size entries: listData [{friendIggid, field, addTime}] and
     * totalCount.
     */
    private static Object page(Map<String, JSONObject> entries, GameServer.Request r, String field) throws Exception {
        int page;
        int pageSize;
        try {
            page = Integer.parseInt(String.valueOf(r.param("page")));
            pageSize = Integer.parseInt(String.valueOf(r.param("page_size")));
        } catch (NumberFormatException e) {
            return BAD_PARAMETER;
        }
        if (page < 1 || pageSize < 1) {
            return BAD_PARAMETER;
        }
        List<Map.Entry<String, JSONObject>> sorted = new ArrayList<>(entries.entrySet());
        sorted.sort((a, b) -> a.getValue().optLong("addTime") != b.getValue().optLong("addTime")
                ? Long.compare(a.getValue().optLong("addTime"), b.getValue().optLong("addTime"))
                : a.getKey().compareTo(b.getKey()));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * pageSize; i < Math.min(sorted.size(), page * pageSize); i++) {
            list.put(item(sorted.get(i).getKey(), sorted.get(i).getValue(), field));
        }
        return new JSONObject().put("listData", list).put("totalCount", sorted.size());
    }

    private static JSONObject item(String friend, JSONObject entry, String field) throws Exception {
        return new JSONObject().put("friendIggid", friend).put(field, entry.getString(field)).put("addTime", entry.getLong("addTime"));
    }

    private static Map<String, JSONObject> requestsTo(String iggId) {
        return FriendsEndpoints.<Map<String, JSONObject>>map("friends.requests").computeIfAbsent(iggId, k -> new ConcurrentHashMap<>());
    }

    private static Map<String, JSONObject> relationsOf(String iggId) {
        return FriendsEndpoints.<Map<String, JSONObject>>map("friends.relations").computeIfAbsent(iggId, k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static <V> Map<String, V> map(String key) {
        return (Map<String, V>) GameServer.state().computeIfAbsent(key, k -> new ConcurrentHashMap<String, V>());
    }
}
