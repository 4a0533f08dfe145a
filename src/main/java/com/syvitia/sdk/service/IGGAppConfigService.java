/*
 * Loads a named app config along a chain: primary CDN, then secondary CDN, then the stored backup.
 * load is the shared path: it builds the CDN URL, runs the loader, saves every success as the
 * backup under gameId/name in the appconf_backups storage and, when the primary fails, calls
 * itself for the secondary; only a failure of the secondary reaches onFailed, with the backup if
 * one exists. loadPrimaryConfig and loadConfig wrap that path for the two config types, and only
 * the primary path posts the notification.
 */
package com.syvitia.sdk.service;

import android.app.Application;
import android.content.Context;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.bean.IGGAppConfigBackup;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGExternalAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.service.appconf.AppConfMatcher;
import com.syvitia.sdk.service.appconf.IGGAppConfData;
import com.syvitia.sdk.service.appconf.LoadAppConfigFormServerRunnable;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;

/**
 * Loads app configs (the JSON file "/appconf/{gameId}/{name}.json") from the primary CDN, then
 * from the secondary one. Each config loaded is kept as the backup of its game id and name; when
 * both CDNs fail, the backup is handed out with the device time. A primary config that is loaded
 * (or posted by the game) is announced by the "primary_app_config_notification", whose object is a
 * LoadedPrimaryAppConfigEvent.
 */
public class IGGAppConfigService {

    private static final String TAG = "IGGAppConfigService";

    /**
     * Observers of this name receive a LoadedPrimaryAppConfigEvent wrapping the config.
     */
    private static final String PRIMARY_APP_CONFIG_NOTIFICATION = "primary_app_config_notification";

    private static final String BACKUP_STORAGE = "appconf_backups";
    /**
     * Suffixes appended to the gameId/name key, so each backup takes four entries, for example
     * 1001/main_raw_string and 1001/main_backups_timestamp.
     */
    private static final String RAW_STRING = "_raw_string";
    private static final String PROTOCOL_NUMBER = "_protocol_number";
    private static final String UPDATE_AT = "_update_at";
    private static final String BACKUPS_TIMESTAMP = "_backups_timestamp";

    /**
     * The config is posted before the listener hears of it, and both get the same config object.
     */
    public void loadPrimaryConfig(final String name, final PrimaryAppConfigListener listener) {
        load(name, IGGSDKConstant.CDNType.PRIMARY, new LoadListener() {
            @Override
            public void onLoaded(IGGAppConfData data) {
                IGGPrimaryAppConfig config = data.createPrimaryAppConfig();
                postPrimaryAppConfig(config);
                listener.onAppConfigLoadFinished(config, data.getTime());
            }

            @Override
            public void onFailed(IGGAppConfData backupData, IGGException error) {
                IGGPrimaryAppConfigBackup backup = null;
                if (backupData != null) {
                    backup = new IGGPrimaryAppConfigBackup();
                    backup.appConf = backupData.createPrimaryAppConfig();
                    // The backup carries the time it was stored locally; the listener's time
                    // argument is the current device time, since both CDNs failed.
                    backup.backupsTimeStamp = backupData.getLocalTimestamp();
                }
                listener.onAppConfigLoadFailed(backup, deviceTime(), error);
            }
        });
    }

    /**
     * Same chain as loadPrimaryConfig, but the config is built as a plain IGGAppConfig and no
     * notification is posted.
     */
    public void loadConfig(String name, final AppConfigListener listener) {
        load(name, IGGSDKConstant.CDNType.PRIMARY, new LoadListener() {
            @Override
            public void onLoaded(IGGAppConfData data) {
                listener.onAppConfigLoadFinished(data.createAppConfig(), data.getTime());
            }

            @Override
            public void onFailed(IGGAppConfData backupData, IGGException error) {
                IGGAppConfigBackup backup = null;
                if (backupData != null) {
                    backup = new IGGAppConfigBackup();
                    backup.appConf = backupData.createAppConfig();
                    backup.backupsTimeStamp = backupData.getLocalTimestamp();
                }
                listener.onAppConfigLoadFailed(backup, deviceTime(), error);
            }
        });
    }

    /**
     * Takes the game's own app config as the primary one: it is announced like a loaded one.
     */
    public void postExternalAppConfig(Application application, IGGExternalAppConfig externalAppConfig) {
        // The config is marked local, as a backup is; it is neither stored as a backup nor handed
        // to any listener.
        IGGAppConfData data = new IGGAppConfData(application);
        data.setRawString(externalAppConfig.getRawString());
        data.setLocalConfig(true);
        postPrimaryAppConfig(data.createPrimaryAppConfig());
    }

    private void load(final String name, final IGGSDKConstant.CDNType cdnType, final LoadListener listener) {
        final Context context = ModulesManager.getContext();
        IGGConfiguration configuration = IGGConfigurationManager.sharedInstance().configuration();
        // Example: game 1001 and name main give the key 1001/main, the prefix of all four backup
        // entries.
        final String key = configuration.getGameId() + "/" + name;
        String url = new AppConfMatcher(configuration, name, IGGSDKConstant.IGGAppConfigContentFormat.JSON, cdnType).URL();
        LogUtils.d(TAG, "load " + url);
        new LoadAppConfigFormServerRunnable(Factory.serviceFactory().createService(), url, context)
                .start(new LoadAppConfigFormServerRunnable.AppConfigLoadFromServerListener() {
                    @Override
                    public void onAppConfigLoadSuccess(IGGAppConfData appConfData, long requestMillis) {
                        LogUtils.i(TAG, name + " loaded from " + cdnType + " in " + requestMillis + "ms");
                        // Saved before the listener runs, so a later failed load can fall back to
                        // this very copy.
                        saveBackup(context, key, appConfData);
                        listener.onLoaded(appConfData);
                    }

                    @Override
                    public void onAppConfigLoadFail(IGGException ex) {
                        LogUtils.w(TAG, name + " not loaded from " + cdnType + ": " + ex.getCode());
                        // Only a primary failure retries, so one load makes at most two requests,
                        // and the secondary's error is the one reported.
                        if (cdnType == IGGSDKConstant.CDNType.PRIMARY) {
                            load(name, IGGSDKConstant.CDNType.SECONDARY, listener);
                        } else {
                            // The backup is read at the moment of failure; it is null when this
                            // game id and name never loaded.
                            listener.onFailed(readBackup(context, key), ex);
                        }
                    }
                });
    }

    private static void postPrimaryAppConfig(IGGPrimaryAppConfig config) {
        ModulesManager.notificationCenter().postNotification(
                new IGGNotification(PRIMARY_APP_CONFIG_NOTIFICATION, new LoadedPrimaryAppConfigEvent(config)));
    }

    private static void saveBackup(Context context, String key, IGGAppConfData data) {
        LocalStorage storage = new LocalStorage(context, BACKUP_STORAGE);
        storage.writeString(key + RAW_STRING, data.getRawString());
        storage.writeString(key + PROTOCOL_NUMBER, data.getProtocolNumber());
        storage.writeString(key + UPDATE_AT, data.getUpdateAt());
        storage.writeLong(key + BACKUPS_TIMESTAMP, data.getLocalTimestamp());
    }

    /**
     * The backup as config data (source BACKUP, local), or null when none was kept.
     */
    private static IGGAppConfData readBackup(Context context, String key) {
        LocalStorage storage = new LocalStorage(context, BACKUP_STORAGE);
        // The raw string entry alone decides whether a backup exists; the other three entries are
        // read as they are stored.
        if (!storage.keyExists(key + RAW_STRING)) {
            return null;
        }
        IGGAppConfData data = new IGGAppConfData(context);
        data.setRawString(storage.readString(key + RAW_STRING));
        data.setProtocolNumber(storage.readString(key + PROTOCOL_NUMBER));
        data.setUpdateAt(storage.readString(key + UPDATE_AT));
        data.setLocalTimestamp(storage.readLong(key + BACKUPS_TIMESTAMP));
        // Marked as coming from the backup and as local, so users of the data can tell it apart
        // from a CDN load.
        data.setSource(IGGSDKConstant.IGGAppSource.BACKUP);
        data.setLocalConfig(true);
        return data;
    }

    private static IGGEasternStandardTime deviceTime() {
        IGGEasternStandardTime time = new IGGEasternStandardTime();
        // The device clock in milliseconds truncated to whole seconds; for example 1234567 ms
        // gives 1234 s.
        time.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
        return time;
    }

    /**
     * Result of the whole CDN chain: onLoaded with the first config that loads, or onFailed once
     * after both CDNs failed.
     */
    private interface LoadListener {
        void onLoaded(IGGAppConfData data);

        /**
         * backupData is null when no backup was kept.
         */
        void onFailed(IGGAppConfData backupData, IGGException error);
    }

    /**
     * On failure serverTime is the device time, because no server answered.
     */
    public interface PrimaryAppConfigListener {
        void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime, IGGException error);

        void onAppConfigLoadFinished(IGGPrimaryAppConfig appConfig, IGGEasternStandardTime serverTime);
    }

    /**
     * Same contract as PrimaryAppConfigListener, for configs loaded through loadConfig.
     */
    public interface AppConfigListener {
        void onAppConfigLoadFailed(IGGAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime, IGGException error);

        void onAppConfigLoadFinished(IGGAppConfig appConfig, IGGEasternStandardTime serverTime);
    }
}
