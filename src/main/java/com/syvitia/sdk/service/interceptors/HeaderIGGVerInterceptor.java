/*
 * Adds an IGG-Ver request header chosen by URL path prefix, checking the static targets rules in
 * list order. Responses and exceptions are ignored.
 */
package com.syvitia.sdk.service.interceptors;

import android.text.TextUtils;

import com.syvitia.sdk.service.network.http.HTTPException;
import com.syvitia.sdk.service.network.http.HTTPInterceptor;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.response.HTTPResponse;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class HeaderIGGVerInterceptor implements HTTPInterceptor {

    /**
     * Public, static and mutable, so entries added at runtime apply to every instance. Order
     * matters, because the first matching rule wins.
     */
    static public List<PathVersionRule> targets = new ArrayList<>();
    static {
        // Requests whose path starts with one of these prefixes get the matching IGG-Ver header.
        targets.add(new PathVersionRule("/ums/member", "2.4"));
        targets.add(new PathVersionRule("/ums/policy", "1.1"));
        targets.add(new PathVersionRule("/ums/verify", "2.1"));
    }
    @Override
    public void interceptRequest(HTTPRequest runRequest) {
        URL u = runRequest.getUrl();
        for (PathVersionRule rule : targets) {
            // startsWith is a plain string test, so "/ums/policyX" also matches "/ums/policy", and
            // an empty path matches nothing. For example, "/ums/member/login" gets "2.4", and the
            // break skips the remaining rules.
            if (!TextUtils.isEmpty(u.getPath()) && u.getPath().startsWith(rule.pathPrefix)) {
                runRequest.getHeaders().addHeader("IGG-Ver", rule.version);
                break;
            }
        }

    }

    @Override
    public void interceptResponse(HTTPRequest runRequest, HTTPResponse response) {

    }

    @Override
    public void interceptException(HTTPRequest runRequest, HTTPException e) {

    }

    private static class PathVersionRule {
        String pathPrefix;
        String version;

        public PathVersionRule(String pathPrefix, String version) {
            this.pathPrefix = pathPrefix;
            this.version = version;
        }
    }
}
