/*
 * Holds one loaded app configuration in mutable form and converts it into the public beans.
 * Callers fill it through the setters, then call createAppConfig to copy the public fields into a
 * fresh IGGAppConfig, or createPrimaryAppConfig to hand this object and its Context to
 * PrimaryAppConfigGenerator. configType separates primary (1) from normal (2) configs; until it is
 * set it stays 0, which counts as neither. The time value is created lazily from the wall clock on
 * first read unless setTime supplied one.
 */
package com.syvitia.sdk.service.appconf;

import android.content.Context;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.utils.common.config.PrimaryAppConfigGenerator;

/**
 * data for IGGAppConfig json file .
 */
public class IGGAppConfData {
    private static String TAG = IGGAppConfData.class.getSimpleName();

    private int id;

    // 最后更新时间
    private String updateAt;
    private String rawString;
    private String protocolNumber;
    private IGGSDKConstant.IGGAppSource source;
    /**
     * transient keeps node and clientIP out of Java serialization of this object, although
     * createAppConfig still copies them.
     */
    private transient String node;
    private transient String clientIP;
    private boolean isLocalConfig = false;
    private IGGEasternStandardTime time;
    private long localTimestamp;
    /**
     * Kept only so createPrimaryAppConfig can pass it to the generator.
     */
    private Context context;

    // TYPE_PRIMARY 首包配置 , TYPE_NORMAL 正常配置
    private int configType;
    /**
     * configType defaults to 0 until setConfigType runs, so an unset object is neither primary nor
     * normal.
     */
    public static final int TYPE_PRIMARY = 1;
    public static final int TYPE_NORMAL = 2;

    public IGGAppConfData(Context context) {
        this.context = context;
    }

    /**
     * Copies eight fields: id, clientIP, local flag, node, protocol number, raw string, source and
     * updateAt. Time, localTimestamp, configType and context are not carried over, and each call
     * returns a new bean.
     */
    public IGGAppConfig createAppConfig() {
        IGGAppConfig appconfig = new IGGAppConfig();
        appconfig.setId(id);
        appconfig.setClientIP(clientIP);
        appconfig.setLocalConfig(isLocalConfig);
        appconfig.setNode(node);
        appconfig.setProtocolNumber(protocolNumber);
        appconfig.setRawString(rawString);
        appconfig.setSource(source);
        appconfig.setUpdateAt(updateAt);
        return appconfig;
    }

    public IGGPrimaryAppConfig createPrimaryAppConfig() {
        // The generator receives this object itself, so every field it reads must be set before
        // this call.
        PrimaryAppConfigGenerator generator = new PrimaryAppConfigGenerator(context, this);
        return generator.createPrimaryAppConfig();
    }

    public String getClientIP() {
        return clientIP;
    }

    public int getConfigType() {
        return configType;
    }

    public int getId() {
        return id;
    }

    public long getLocalTimestamp() {
        return localTimestamp;
    }

    public String getNode() {
        return node;
    }

    public String getProtocolNumber() {
        return protocolNumber;
    }

    public String getRawString() {
        return rawString;
    }

    public IGGSDKConstant.IGGAppSource getSource() {
        return source;
    }

    public IGGEasternStandardTime getTime() {
        // On first read with no prior setTime, the current time is taken in whole seconds. For
        // example, 1700000000123 ms becomes 1700000000 s. Later calls return the same cached
        // object.
        if (time == null) {
            time = new IGGEasternStandardTime();
            time.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
        }
        return time;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public boolean isLocalConfig() {
        return isLocalConfig;
    }

    public boolean isPrimaryAppConfig() {
        // True only when configType is exactly TYPE_PRIMARY; both 2 and the unset 0 give false.
        if (configType == TYPE_PRIMARY) {
            return true;
        } else {
            return false;
        }
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLocalConfig(boolean localConfig) {
        isLocalConfig = localConfig;
    }

    public void setLocalTimestamp(long localTimestamp) {
        this.localTimestamp = localTimestamp;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public void setProtocolNumber(String protocolNumber) {
        this.protocolNumber = protocolNumber;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setSource(IGGSDKConstant.IGGAppSource source) {
        this.source = source;
    }

    public void setTime(IGGEasternStandardTime time) {
        this.time = time;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    @Override
    public String toString() {
        // Lists the identifying and timing fields but leaves out node, source and protocolNumber.
        return "IGGAppConfData{" +
                "id=" + id +
                ", updateAt='" + updateAt + '\'' +
                ", rawString='" + rawString + '\'' +
                ", clientIP='" + clientIP + '\'' +
                ", isLocalConfig=" + isLocalConfig +
                ", time=" + time +
                ", localTimestamp=" + localTimestamp +
                ", configType=" + configType +
                '}';
    }
}
