/*
 * Chooses base URLs through a process-wide environment selector. switchEnv sets the static
 * currentEnv, and each EnvUrls.getURL reads it at call time, so a switch affects every later
 * lookup, including the passport URLs built by concatenation. The auth strings keep their %s and
 * %d placeholders for callers to fill with String.format, and the %d needs an integer argument.
 */
package com.syvitia.sdk;

public final class IGGEnvHelper {
    /**
     * As a static int this starts at 0, so ENV_PRODUCT is in effect until switchEnv is called.
     */
    private static int currentEnv;
    public static final int ENV_PRODUCT = 0;
    public static final int ENV_DEV = 1;
    public static final int ENV_TEST = 2;
    private static final String AUTH_URL_FORMAT = "embed/entry?scenario=%s&timezone=%s";
    private static final String AUTH_URL_AUDITING_FORMAT = "embed/entry?scenario=%s&timezone=%s&for_audting=%d";
    private static final String RESULT_PATH = "embed/result";

    public static void switchEnv(int env) {
        currentEnv = env;
    }

    private static final EnvUrls PASSPORT_URLS = new EnvUrls("http://accounts.develop.devhost.example/", "https://accounts.vendor.example/", "https://accounts.vendor.example/");

    public static String getIGGPassportHost() {
        return PASSPORT_URLS.getURL();
    }

    public static String getIGGPassportAuthURL() {
        return getIGGPassportHost() + AUTH_URL_FORMAT;
    }

    public static String getIGGPassportAuthURLWtihAudting() {
        return getIGGPassportHost() + AUTH_URL_AUDITING_FORMAT;
    }

    public static String getIGGPassportResultURL() {
        return getIGGPassportHost() + RESULT_PATH;
    }

    private final static EnvUrls HTTPS_STANDBY_URLS = new EnvUrls("https://standby-cgi.vendor.example", "https://standby-cgi.vendor.example", "https://standby-cgi.vendor.example");

    public static String getHTTPSStandbyCGIURL() {
        return HTTPS_STANDBY_URLS.getURL();
    }

    private final static EnvUrls HTTP_STANDBY_URLS = new EnvUrls("http://standby-cgi.vendor.example", "http://standby-cgi.vendor.example", "http://standby-cgi.vendor.example");

    public static String getHTTPStandbyCGIURL() {
        return HTTP_STANDBY_URLS.getURL();
    }

    public static class EnvUrls {
        String devUrl;
        String testUrl;
        String productUrl;

        /**
         * The constructor takes dev, test, then product, which differs from the order of the ENV_
         * constants.
         */
        public EnvUrls(String devUrl, String testUrl, String productUrl) {
            this.devUrl = devUrl;
            this.testUrl = testUrl;
            this.productUrl = productUrl;
        }

        /**
         * For example, currentEnv 2 returns testUrl, while an unknown value such as 5 falls
         * through to productUrl.
         */
        public String getURL() {
            if (currentEnv == ENV_PRODUCT) {
                return productUrl;
            } else if (currentEnv == ENV_DEV) {
                return devUrl;
            } else if (currentEnv == ENV_TEST) {
                return testUrl;
            }
            return productUrl;
        }
    }
}
