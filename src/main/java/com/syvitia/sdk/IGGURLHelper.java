package com.syvitia.sdk;

/**
 * Base URLs of the services that the request classes do not pick from server lists.
 */
public class IGGURLHelper {
    private static final String WECHAT_API_HOST = "wechat-api.vendor.example";
    private static final String THIRD_ACCOUNT_SERVICE_HOST = "3rd-account.vendor.example";
    private static final String DEVICE_REGISTER_HOST = "push.vendor.example";

    /**
     * "https://" when the configuration switches to HTTPS, "http://" otherwise.
     */
    public static String getHttpHead() {
        if (IGGConfigurationManager.sharedInstance().configuration().isSwitchHttps()) {
            return "https://";
        }
        return "http://";
    }

    public static String getWeChatAPI(String api) {
        return getHttpHead() + WECHAT_API_HOST + api;
    }

    public static String getThirdAccoutServiceAPI(String api) {
        return getHttpHead() + THIRD_ACCOUNT_SERVICE_HOST + api;
    }

    /**
     * Callers give the path with or without its leading "/"; both give the same URL.
     */
    public static String getDeviceRegisterAPI(String api) {
        if (api.startsWith("/")) {
            api = api.substring(1);
        }
        return getHttpHead() + DEVICE_REGISTER_HOST + "/" + api;
    }
}
