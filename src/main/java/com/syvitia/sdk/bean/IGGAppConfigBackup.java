package com.syvitia.sdk.bean;

/**
 * An app config kept from an earlier load, handed out when loading fails.
 */
public class IGGAppConfigBackup {
    public IGGAppConfig appConf;
    /**
     * When the backup was stored, in milliseconds since the epoch.
     */
    public long backupsTimeStamp;
}
