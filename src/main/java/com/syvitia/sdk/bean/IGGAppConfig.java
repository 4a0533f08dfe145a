package com.syvitia.sdk.bean;

import com.syvitia.sdk.IGGSDKConstant;

/**
 * One app config as loaded: the raw content with what came with it. metaData is the decrypted
 * "_" part of the content (server lists and flags).
 */
public class IGGAppConfig {
    private int id;
    private String clientIP;
    private boolean localConfig;
    private String node;
    private String protocolNumber;
    private String rawString;
    private IGGSDKConstant.IGGAppSource source;
    private String updateAt;
    private String metaData;

    public void setId(int id) {
        this.id = id;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    /**
     * True when the config was not fetched from the server just now, so its time is not server
     * time.
     */
    public boolean isLocalConfig() {
        return localConfig;
    }

    public void setLocalConfig(boolean localConfig) {
        this.localConfig = localConfig;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public String getRawString() {
        return rawString;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setSource(IGGSDKConstant.IGGAppSource source) {
        this.source = source;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "id=" + id +
                ", clientIP='" + clientIP + '\'' +
                ", localConfig=" + localConfig +
                ", node='" + node + '\'' +
                ", protocolNumber='" + protocolNumber + '\'' +
                ", source=" + source +
                ", updateAt='" + updateAt + '\'' +
                '}';
    }
}
