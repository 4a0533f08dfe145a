/*
 * Holds everything IGGServiceCall needs to send one request: URL builder, headers, parameters,
 * HTTP method, body format and the listener for the outcome. Instances are plain mutable holders,
 * usually filled through the nested Builder, which copies each collected value across in build().
 * No field is checked or defaulted, so any field left unset stays null.
 */
package com.syvitia.sdk.service;

import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;

import org.json.JSONObject;

public class IGGServiceRequest {
    private IGGServiceURLBuilder serviceURLBuilder;

    /**
     * Stored by reference through the setter, and the same map object reaches the header delegate
     * in IGGServiceCall.
     */
    private HashMap<String, String> heads;

    private HashMap<String, String> parameters;

    private RequestMethod method;

    private RequestType requestType;

    private IGGServiceRequestFinishListener requestFinishListener;

    public IGGServiceURLBuilder getServiceURLBuilder() {
        return serviceURLBuilder;
    }

    public void setServiceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
        this.serviceURLBuilder = serviceURLBuilder;
    }

    public HashMap<String, String> getHeads() {
        return heads;
    }

    public void setHeads(HashMap<String, String> heads) {
        this.heads = heads;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String, String> parameters) {
        this.parameters = parameters;
    }

    public RequestMethod getMethod() {
        return method;
    }

    public void setMethod(RequestMethod method) {
        this.method = method;
    }

    public RequestType getType() {
        return requestType;
    }

    public void setType(RequestType requestType) {
        this.requestType = requestType;
    }

    public IGGServiceRequestFinishListener getRequestFinishListener() {
        return requestFinishListener;
    }

    public void setRequestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
        this.requestFinishListener = requestFinishListener;
    }

    public enum RequestMethod {
        POST, GET
    }

    /**
     * Selects the body format; IGGServiceCall maps each value to a different IGGService method for
     * POST and for GET.
     */
    public enum RequestType {
        UNFLAT_STRUCT, FLAT_STRUCT, GENERAL
    }

    /**
     * In IGGServiceCall this is called once per call with the final outcome after retries:
     * exception carries the error state, responseData the parsed JSON and res the string passed
     * back by IGGService.
     */
    public interface IGGServiceRequestFinishListener {
        void onFinished(IGGException exception, JSONObject responseData, String res);
    }

    /**
     * Each setter returns this so calls chain, and build() may run repeatedly, each time making a
     * new request that shares the same map and listener references.
     */
    public static class Builder {
        private IGGServiceURLBuilder serviceURLBuilder;

        private HashMap<String, String> heads;

        private HashMap<String, String> parameters;

        private RequestMethod method;

        private RequestType requestType;

        private IGGServiceRequestFinishListener requestFinishListener;

        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder) {
            this.serviceURLBuilder = serviceURLBuilder;
            return this;
        }

        public Builder heads(HashMap<String, String> heads) {
            this.heads = heads;
            return this;
        }

        public Builder parameters(HashMap<String, String> parameters) {
            this.parameters = parameters;
            return this;
        }

        public Builder method(RequestMethod method) {
            this.method = method;
            return this;
        }

        public Builder requestType(RequestType requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder requestFinishListener(IGGServiceRequestFinishListener requestFinishListener) {
            this.requestFinishListener = requestFinishListener;
            return this;
        }

        public IGGServiceRequest build() {
            IGGServiceRequest bean = new IGGServiceRequest();
            bean.setServiceURLBuilder(serviceURLBuilder);
            bean.setHeads(heads);
            bean.setParameters(parameters);
            bean.setMethod(method);
            bean.setType(requestType);
            bean.setRequestFinishListener(requestFinishListener);
            return bean;
        }
    }
}
