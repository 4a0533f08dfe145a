/*
 * A request object filled only through its Builder, then read by IGGServiceCall through the
 * getters. Every field stays null until its builder method is called.
 */
package com.syvitia.sdk.service.request2;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGServiceURLBuilder;

import java.util.HashMap;

/**
 * One request of the client API (/client/...): URL builder, headers, parameters, method and the
 * listener that gets the answer as text.
 */
public class IGGServiceRequest {
    private IGGServiceURLBuilder serviceURLBuilder;

    private HashMap<String, String> heads;

    private HashMap<String, String> parameters;

    private RequestMethod method;

    private IGGServiceRequestFinishListener requestFinishListener;

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    /**
     * May be null. IGGServiceCall copies the headers only when this is non-null, and it adds its
     * signature headers to the copy.
     */
    public HashMap<String, String> getHeads() {
        return heads;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public enum RequestMethod {
        POST, GET
    }

    public interface IGGServiceRequestFinishListener {
        /**
         * The exception and the raw answer text come from the CGI layer's listener. The parsed
         * JSON it also gets is not passed on.
         */
        void onFinished(IGGException exception, String rawResponse);
    }

    /**
     * build returns the single instance the builder holds, so a setter called after build still
     * changes the request already built. The maps are stored as given.
     */
    public static class Builder {
        private final IGGServiceRequest request = new IGGServiceRequest();

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            request.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(HashMap<String, String> heads) {
            request.heads = heads;
            return this;
        }

        public Builder parameters(HashMap<String, String> parameters) {
            request.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            request.method = method;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            request.requestFinishListener = requestFinishListener;
            return this;
        }

        public IGGServiceRequest build() {
            return request;
        }
    }
}
