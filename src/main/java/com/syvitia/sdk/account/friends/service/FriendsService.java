/*
 * Issues the friend-feature HTTP calls under the /sdk/friend/v2/friends/ path through an HTTP
 * service obtained from ModulesManager. Each public method that takes a friend id validates it
 * first and reports a bad id synchronously as onError(5002, null) without sending anything.
 * Otherwise it builds a string parameter map and sends it with GET or POST, wrapping the caller's
 * Callback in an APIGatewayCallbackImpl. Headers come from an inner builder that adds the access
 * token from a proxy, and setIGGFriendsProxy swaps that proxy for later requests.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.request.api.APIGatewayDefaultHeadersBuilder;
import com.syvitia.sdk.service.request.api.HTTPService;
import com.syvitia.sdk.utils.modules.ModulesManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FriendsService {
    private static final String FRIENDS_PATH = "/sdk/friend/v2/friends/";
    /**
     * [0-9]* also matches the empty string, so isValidIggId rejects empty ids separately. Only
     * all-digit ids pass: "1024" passes, while "10a" and "-5" do not.
     */
    private static final Pattern iggIdPattern = Pattern.compile("[0-9]*");

    private HTTPService apiGateway;
    private AccessTokenHeadersBuilder headersBuilder;

    /**
     * A null proxy falls back to FriendsDefaultCompatProxy. The headers builder is installed on
     * the HTTP service once, here in the constructor.
     */
    public FriendsService(IGGFriendsCompatProxy proxy) {
        if (proxy == null) {
            proxy = new FriendsDefaultCompatProxy();
        }
        this.headersBuilder = new AccessTokenHeadersBuilder(proxy);
        apiGateway = ModulesManager.serviceFactory().getHTTPService();
        apiGateway.setHeadersBuilder(headersBuilder);
    }

    /**
     * Reads the access key from the proxy on each build call, so a new session or a swapped proxy
     * takes effect on the next request. The game id is also delegated to the proxy.
     */
    private static class AccessTokenHeadersBuilder extends APIGatewayDefaultHeadersBuilder {
        private IGGFriendsCompatProxy proxy;

        public AccessTokenHeadersBuilder(IGGFriendsCompatProxy proxy) {
            super(null, null);
            this.proxy = proxy;
        }

        @Override
        public Map<String, String> build(HTTPRequest httpRequest) {
            Map<String, String> headers = super.build(httpRequest);
            // The token is put after the defaults, so it replaces any same-named header that
            // super.build produced. With no session, the default proxy supplies an empty string.
            headers.put("IGG-AccessToken", proxy.getAccessKey());
            return headers;
        }

        @Override
        protected String getGameId() {
            return proxy.getGameId();
        }

        public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy) {
            this.proxy = proxy;
        }
    }

    private boolean isValidIggId(String friendId) {
        if(friendId == null || "".equals(friendId))
            return false;
        return iggIdPattern.matcher(friendId).matches();
    }

    /**
     * The callback must be non-null in every id-taking method, because the invalid-id branch calls
     * it directly, while APIGatewayCallbackImpl tolerates null.
     */
    public void cancelRequest(String friendId, Callback callback) {
        if (!isValidIggId(friendId)) {
            // parameter error
            callback.onError(5002, null);
            return;
        }

        HashMap<String, String> cancelRequestData = new HashMap<String, String>();
        cancelRequestData.put("friend_iggid", friendId);

        apiGateway.post(FRIENDS_PATH + "request/cancel", null, cancelRequestData, new APIGatewayCallbackImpl(callback));
    }

    public void createRequest(String friendId, String info, String msg, Callback callback) {
        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        HashMap<String, String> createRequestData = new HashMap<String, String>();
        createRequestData.put("friend_iggid", friendId);
        createRequestData.put("info", info);
        createRequestData.put("msg", msg);

        apiGateway.post(FRIENDS_PATH + "request/create", null, createRequestData, new APIGatewayCallbackImpl(callback));
    }

    /**
     * status is sent as its decimal text, so 1 becomes "1". info is put into the map as given,
     * including null.
     */
    public void dealRequest(String friendId, int status, String info, Callback callback) {
        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        Map<String, String> dealRequestData = new HashMap<String, String>();
        dealRequestData.put("friend_iggid", friendId);
        dealRequestData.put("info", info);
        dealRequestData.put("status", status + "");

        apiGateway.post(FRIENDS_PATH + "request/deal", null, dealRequestData, new APIGatewayCallbackImpl(callback));
    }

    /**
     * together is sent as decimal text, in the same way as status in dealRequest.
     */
    public void deleteRelation(String friendId, int together, Callback callback) {

        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        Map<String, String> deleteRelationData = new HashMap<String, String>();
        deleteRelationData.put("friend_iggid", friendId);
        deleteRelationData.put("together", together + "");

        apiGateway.post(FRIENDS_PATH + "relation/delete", null, deleteRelationData, new APIGatewayCallbackImpl(callback));
    }

    public void deleteRequest(String friendId, Callback callback) {
        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        HashMap<String, String> deleteRequestData = new HashMap<String, String>();
        deleteRequestData.put("friend_iggid", friendId);

        apiGateway.post(FRIENDS_PATH + "request/delete", null, deleteRequestData, new APIGatewayCallbackImpl(callback));
    }

    public void getFriendInfo(String friendId, Callback callback) {
        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        Map<String, String> friendData = new HashMap<String, String>();
        friendData.put("friend_iggid", friendId);

        apiGateway.get(FRIENDS_PATH + "relation/info", friendData, null, new APIGatewayCallbackImpl(callback));
    }

    /**
     * page and pageSize are not range-checked. For example, page 2 with size 20 is sent as
     * page="2" and page_size="20".
     */
    public void getRelationList(int page, int pageSize, Callback callback) {
        Map<String, String> relationListData = new HashMap<String, String>();
        relationListData.put("page", page + "");
        relationListData.put("page_size", pageSize + "");

        apiGateway.get(FRIENDS_PATH + "relation/list", relationListData, null, new APIGatewayCallbackImpl(callback));
    }

    public void getRequestList(int page, int pageSize, Callback callback) {
        Map<String, String> requestListData = new HashMap<String, String>();
        requestListData.put("page", page + "");
        requestListData.put("page_size", pageSize + "");

        apiGateway.get(FRIENDS_PATH + "request/list", requestListData, null, new APIGatewayCallbackImpl(callback));
    }

    public void isRelationExist(String friendId, Callback callback) {
        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        Map<String, String> friendData = new HashMap<String, String>();
        friendData.put("friend_iggid", friendId);

        apiGateway.get(FRIENDS_PATH + "relation/exist", friendData, null, new APIGatewayCallbackImpl(callback));

    }

    public void updateFriendInfo(String friendId, String info, Callback callback) {
        if (!isValidIggId(friendId)) {
            callback.onError(5002, null);
            return;
        }

        Map<String, String> updateRequestData = new HashMap<String, String>();
        updateRequestData.put("friend_iggid", friendId);
        updateRequestData.put("info", info);

        apiGateway.post(FRIENDS_PATH + "relation/update", null, updateRequestData, new APIGatewayCallbackImpl(callback));
    }

    /**
     * Replaces the proxy held by the headers builder, which affects requests built after this
     * call. Unlike in the constructor, a null proxy is stored as is.
     */
    public void setIGGFriendsProxy(IGGFriendsCompatProxy proxy) {
        headersBuilder.setIGGFriendsProxy(proxy);
    }

}
