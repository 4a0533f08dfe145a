package com.syvitia.sdk.service.request.cgi;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * One request to a server kind of the prefix engine (made by IGGServiceRequestUMSBuilder or
 * IGGServiceRequestPMSBuilder, sent by IGGSDKServiceCall): the URL builder whose prefixes are tried,
 * the path, headers, parameters, method and the listener that gets the answer as text.
 */
public class IGGServiceRequest {
    private IGGServiceURLBuilder serviceURLBuilder;
    private String path;
    private Map<String, String> heads;
    private HashMap<String, String> parameters;
    private RequestMethod method;
    private IGGServiceRequestFinishListener requestFinishListener;

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getHeads() {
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
        void onFinished(IGGException exception, String response);
    }

    /**
     * The path is kept here, not read back from the builder, which the prefix engine shares
     * between requests.
     */
    public static class Builder {
        private final IGGServiceRequest request = new IGGServiceRequest();

        protected Builder(IGGServiceURLBuilder serviceURLBuilder, String path) {
            request.serviceURLBuilder = serviceURLBuilder;
            request.path = path;
        }

        public Builder heads(Map<String, String> heads) {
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
