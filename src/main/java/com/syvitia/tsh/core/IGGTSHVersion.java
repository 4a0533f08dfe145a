package com.syvitia.tsh.core;

/**
 * The help desk's version: its name ("v1.6.0") and build number; the web pages read it from the
 * user agent.
 */
public class IGGTSHVersion {

    private final String generalName;
    private final int versionCode;

    public IGGTSHVersion(String generalName, int versionCode) {
        this.generalName = generalName;
        this.versionCode = versionCode;
    }

    public String getGeneralName() {
        return generalName;
    }

    /**
     * The user agent's comment for it, e.g. "TSHybrid/v1.6.0.52".
     */
    public String getUserAgentCommentVersionName() {
        return "TSHybrid/" + generalName + "." + versionCode;
    }
}
