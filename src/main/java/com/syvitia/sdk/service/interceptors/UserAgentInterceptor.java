/*
 * Stamps each outgoing request with a generated User-Agent and a Charset of UTF-8. The User-Agent
 * is skipped when the generator returns an empty string. Responses and exceptions are ignored.
 */
package com.syvitia.sdk.service.interceptors;

import com.syvitia.sdk.service.helper.IGGUserAgentGenerator;
import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

public class UserAgentInterceptor implements HTTPInterceptor {

    private static final String TAG = "UserAgentInterceptor";

    /**
     * One generator per interceptor, called again for every request.
     */
    private IGGUserAgentGenerator agentGenerator = new IGGUserAgentGenerator();

    @Override
    public void interceptRequest(HTTPRequest runRequest) {
        String userAgent = agentGenerator.generate();
        // The literal comes first, so a null userAgent does not throw here.
        if (!"".equals(userAgent)) {
            runRequest.getHeaders().addHeader("User-Agent", userAgent);
        }
        runRequest.getHeaders().addHeader("Charset", "UTF-8");
    }

    @Override
    public void interceptResponse(HTTPRequest runRequest, HTTPResponse response) {
    }

    @Override
    public void interceptException(HTTPRequest runRequest, HTTPException e) {
    }

}
