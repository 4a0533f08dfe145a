package com.syvitia.util;

import com.syvitia.sdk.IGGVersion;

/**
 * The SDK's version (IGGVersion's default: v2.14.0, code 40) and the forms requests carry.
 */
public class VersionUtil {

    public static IGGVersion version = new IGGVersion();

    /**
     * The plain version name, e.g. "2.14.0".
     */
    public static String getIGGSDKVersion() {
        return version.getDistributionVersionName();
    }

    /**
     * The SDK's product token for the User-Agent, e.g. "IGGSDK/2.14.0+40".
     */
    public static String getIGGSDKVersionUserAgent() {
        return "IGGSDK/" + version.getUserAgentCommentVersionName();
    }
}
