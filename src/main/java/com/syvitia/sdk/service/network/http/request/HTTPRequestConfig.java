/*
 * Connect and read timeouts start at 10000 ms each. newBuilder() returns a Builder seeded with
 * this config's values, and its build() creates a new config, so the source config is left as it
 * was.
 */
package com.syvitia.sdk.service.network.http.request;

/**
 * Timeouts of one request, in milliseconds.
 */
public class HTTPRequestConfig {

    private static final int DEFAULT_TIMEOUT = 10000;

    private int connectTimeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_TIMEOUT;

    public HTTPRequestConfig() {
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        private int connectTimeout;
        private int readTimeout;

        /**
         * Both timeouts are copied, so a setter left uncalled keeps the source value; e.g. new
         * HTTPRequestConfig().newBuilder().readTimeout(3000).build() gives connect 10000 and read
         * 3000.
         */
        Builder(HTTPRequestConfig config) {
            this.connectTimeout = config.connectTimeout;
            this.readTimeout = config.readTimeout;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * Each call makes a fresh config from the builder's current values.
         */
        public HTTPRequestConfig build() {
            HTTPRequestConfig config = new HTTPRequestConfig();
            config.connectTimeout = connectTimeout;
            config.readTimeout = readTimeout;
            return config;
        }
    }
}
