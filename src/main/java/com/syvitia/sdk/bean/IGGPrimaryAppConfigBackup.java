package com.syvitia.sdk.bean;

/**
 * A primary app config kept from an earlier load, handed out when loading fails.
 */
public class IGGPrimaryAppConfigBackup {
    public IGGPrimaryAppConfig appConf;
    /**
     * When the backup was stored, in milliseconds since the epoch.
     */
    public long backupsTimeStamp;

    @Override
    public String toString() {
        return "IGGPrimaryAppConfigBackup{appConf=" + appConf + ", backupsTimeStamp=" + backupsTimeStamp + '}';
    }
}
