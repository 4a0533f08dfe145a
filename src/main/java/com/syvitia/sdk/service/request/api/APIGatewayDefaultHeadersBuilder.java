package com.syvitia.sdk.service.request.api;

import com.syvitia.sdk.service.network.http.request.HTTPRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers of an API-gateway request, built when it is sent (HTTPService.setHeadersBuilder):
 * the game id and, when one is given, the access token. A subclass may supply the game id or add
 * headers of its own.
 */
public class APIGatewayDefaultHeadersBuilder {
    private final String gameId;
    private final String accessToken;

    public APIGatewayDefaultHeadersBuilder(String gameId, String accessToken) {
        this.gameId = gameId;
        this.accessToken = accessToken;
    }

    public Map<String, String> build(HTTPRequest request) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("IGG-GameId", getGameId());
        if (accessToken != null) {
            headers.put("IGG-AccessToken", accessToken);
        }
        return headers;
    }

    protected String getGameId() {
        return gameId;
    }
}
