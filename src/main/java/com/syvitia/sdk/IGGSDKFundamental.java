/*
 * Runs SDK startup and forwards app-level events to the modules. initialize copies the
 * configuration, runs ModulesManager.onPreInit and the app profile setup synchronously, and
 * announces the main activity. It then hands processModuelsWork (store the game ID,
 * ModulesManager.onAsyncInit) to IGGSDKTask.excuteForTimeConsuming and reports to an
 * InitFinishedListener. The appKey overload chains on that result: on success it loads the primary
 * app config through IGGAppConfigService, stores it, calls onInitSDKFinish and passes the result
 * on. Any failure reaches the caller as onFailback. setGameId updates the shared configuration and
 * tells modules and notification listeners the old and new IDs.
 */
package com.syvitia.sdk;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGExternalAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.utils.common.IGGThrowException;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.IGGSDKTask;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.LogUtils;
import com.syvitia.util.VersionUtil;

/**
 * IGG SDK Fundamental Service
 *
 */
public class IGGSDKFundamental {

    private static final String TAG = "IGGSDKFundamental";

    /**
     * Set at the start of initialize; setGameId uses a non-null value as the sign that modules
     * exist to be notified.
     */
    private Application application;

    /**
     * Filled by getAppConfig from either the loaded config or the backup's appConf, and cleared in
     * onDestroy.
     */
    private IGGPrimaryAppConfig appConfig;

    public IGGSDKFundamental() {
        LogUtils.i(TAG, "IGGSDK Version:" +getVersion().getGeneralName());
        LogUtils.i(TAG, "IGGSDK CodeBase Version:" +getVersion().getCodebaseVersionName());
    }

    protected static void notifycationUpdateMainActivity(Activity a) {
        // 发布更改Activity通知
        IGGNotification notificationForMa = new IGGNotification("main_activity_setted", a);
        // The activity, which may be null, is posted as the payload of a "main_activity_setted"
        // notification.
        ModulesManager.notificationCenter().postNotification(notificationForMa);
    }

    /**
     * 初始化SDK完成
     */
    private void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        // Reached from both getAppConfig outcomes in the appKey initialize and from
        // postExternalConfig.
        ModulesManager.onInitSDKFinish();
    }

    private void processModuelsWork() {
        // The current game ID is written to the "getui_push_message" local storage before the
        // modules' async init runs.
        LocalStorage ls = new LocalStorage(application, "getui_push_message");
        ls.writeString("gameId", IGGConfigurationManager.sharedInstance().configuration()
                .getGameId());

        ModulesManager.onAsyncInit();
    }

    /**
     * 修改主要Activity
     *
     */
    public static void updateMainActivity(Activity a) {
        // The null branch keeps getLocalClassName from being called on a null activity.
        if (a == null) {
            LogUtils.i(TAG, "updateMainActivity:" +a);
        } else {
            LogUtils.i(TAG, "updateMainActivity:" +a.getLocalClassName());
        }
        // Before any initialize the configuration can be null; the notification is posted in
        // either case.
        if (null != IGGConfigurationManager.sharedInstance().configuration()) {
            IGGConfigurationManager.sharedInstance().configuration().setMainActivity(a);
        }

        notifycationUpdateMainActivity(a);

    }

    ///////////////////////

    public Application getApplication() {
        return application;
    }

    /**
     * 获取IGGSDK版本号
     *
     * @return IGGSDK版本号
     */
    public IGGVersion getVersion() {
        return VersionUtil.version;
    }

    /**
     * 初始化IGGSDK
     *
     */
    @Deprecated
    public void initialize(Application app, IGGConfigurationBuilder builder, InitFinishedListener listener) {
        // Deprecated path: the builder fills a new IGGConfiguration, and the rest is the same as
        // the config overload.
        IGGConfiguration config = new IGGConfiguration();
        builder.build(config);
        initialize(app, config, listener);
    }

    public void initialize(Application app, IGGConfiguration config, InitFinishedListener listener) {
        LogUtils.i(TAG, "initialize");
        try {
            application = app;
            LogUtils.d(TAG, " ModulesManager.onPreInit before");

            // Modules receive this separate object filled by copyFrom, not the caller's instance.
            IGGConfiguration copyConfig = new IGGConfiguration();
            copyConfig.copyFrom(config);

            if (copyConfig.getMainActivity() == null) {
                // A missing main activity is only logged; initialization continues.
                LogUtils.e(TAG, "Main Activity is null! Some functions do not work properly, Please config Main Activity!");
            }

            // 独立的onPreInit方法
            ModulesManager.onPreInit(app, copyConfig);
            // Runs after ModulesManager.onPreInit, where module checks such as the OAID checks can
            // throw IGGThrowException into the outer catch.
            IGGAppProfile.sharedInstance().initialize();
            LogUtils.d(TAG, "initialize sync part end.");

            // 发布更改Activity通知
            notifycationUpdateMainActivity(copyConfig.getMainActivity());

            IGGSDKTask task = new IGGSDKTask();
            // onSuccess fires only after processModuelsWork returns. An exception inside it is
            // caught there and reported as onFailed.
            task.excuteForTimeConsuming(new IGGSDKTask.IGGSDKTaskRunnable<Object>() {
                @Override
                public Object run() throws Exception {
                    try {
                        LogUtils.d(TAG, "initialize async part start.");

                        processModuelsWork();

                        listener.onSuccess();
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        listener.onFailed();
                    }
                    return null;
                }
            }, new IGGSDKTask.IGGSDKTaskResultListener<Object>() {
                @Override
                public void onResult(IGGException error, Object content) {

                    // Handles errors reported by the task itself, outside the inner try, by
                    // calling onFailed as well.
                    if (error.isOccurred()) {
                        LogUtils.e(TAG, error);
                        listener.onFailed();
                    }
                }
            });

        } catch (Exception e) {
            // Configuration errors of type IGGThrowException go back to the caller without any
            // listener callback; every other exception is logged and reported through onFailed.
            if (e instanceof IGGThrowException) {
                throw e;
            }
            LogUtils.e(TAG, "", e);
            listener.onFailed();
        }
    }

    public void initialize(Application app, IGGConfiguration config, final String appKey,
                           final IGGSDKInitFinishedListener listener) {
        LogUtils.i(TAG, "initialize:" +appKey);
        // Wraps the caller's listener so that success moves on to the app-config load and failure
        // becomes onFailback.
        initialize(app, config, new InitFinishedListener() {
            @Override
            public void onSuccess() {
                getAppConfig(appKey, new IGGSDKInitFinishedListener() {
                    @Override
                    public void onInitialized(IGGPrimaryAppConfig primaryConfig,
                                              @NonNull IGGEasternStandardTime serverTime) {
                        LogUtils.i(TAG, "onInitialized serverTime:" +serverTime.toString());
                        onInitSDKFinish();
                        listener.onInitialized(primaryConfig, serverTime);
                    }

                    @Override
                    public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup,
                                           @NonNull IGGEasternStandardTime serverTime) {
                        LogUtils.i(TAG, "onFailback current:" +serverTime.toString()
                                + ", primaryConfig == null?" +(appConfigBackup == null));
                        onInitSDKFinish();
                        listener.onFailback(appConfigBackup, serverTime);
                    }
                });

            }

            @Override
            public void onFailed() {
                LogUtils.e(TAG, "onFailed!");
                IGGEasternStandardTime serverTime = new IGGEasternStandardTime();
                // With no server time, the device clock is used in whole seconds, for example
                // 12,345 ms becomes 12.
                serverTime.initWithTimestampOfSecond(System.currentTimeMillis()/1000);
                // A null backup tells the caller that neither the primary config nor a fallback is
                // available.
                listener.onFailback(null, serverTime); // 失败也回调
            }
        });
    }

    /**
     * 初始化IGGSDK
     *
     * @param builder  IGGConfigurationBuilder
     * @param listener 初始化完毕监听器
     */
    @Deprecated
    public void initialize(Application app, IGGConfigurationBuilder builder,
                           final String appKey, final IGGSDKInitFinishedListener listener) {
        IGGConfiguration config = new IGGConfiguration();
        builder.build(config);
        initialize(app, config, appKey, listener);
    }

    /**
     * Get the global app configurations based on Application Key.
     *
     * <p>
     * The configurations are used to initialize more service.
     */
    public void getAppConfig(String appKey, final IGGSDKInitFinishedListener listener) {
        LogUtils.d(TAG, "getAppConfig");
        IGGAppConfigService appConfigService = new IGGAppConfigService();
        appConfigService.loadPrimaryConfig(appKey, new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime, IGGException error) {
                LogUtils.e(TAG, "onAppConfigLoadFailed");
                error.printReadableUniqueCode();
                // The backup's appConf becomes the current appConfig only when a backup exists; in
                // both cases the caller receives onFailback.
                if (appConfigBackup != null) {
                    appConfig = appConfigBackup.appConf;
                    listener.onFailback(appConfigBackup, serverTime);
                } else {
                    listener.onFailback(null, serverTime);
                }
            }

            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig appConfig, IGGEasternStandardTime serverTime) {
                LogUtils.d(TAG, "onAppConfigLoadFinished");
                // The qualified name is needed because the parameter hides the field.
                IGGSDKFundamental.this.appConfig = appConfig;
                listener.onInitialized(appConfig, serverTime);
            }
        });
    }

    /**
     * 因初始化而唤起的回调函数
     *
     */
    public void onCreate() {
        LogUtils.d(TAG, "onCreate");
        ModulesManager.onCreate();
    }

    /**
     * 因销毁而唤起的回调函数
     *
     */
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Modules are destroyed first, and only then is the cached app config cleared.
        ModulesManager.onDestroy();

        appConfig = null;
    }


    /**
     * 手动设置外部App的配置信息，启动SDK内其它服务的配置。
     *
     * @param externalAppConfig 外部App的配置信息
     */
    public void postExternalConfig(IGGExternalAppConfig externalAppConfig) {
        LogUtils.i(TAG, "postExternalConfig");
        IGGAppConfigService appConfigService = new IGGAppConfigService();
        // An externally supplied config replaces the appKey load, so the modules' init-finished
        // step is triggered right after posting it.
        appConfigService.postExternalAppConfig(getApplication(), externalAppConfig);
        onInitSDKFinish();
    }

    /**
     * 初始化完毕监听器。
     *
     * @see com.syvitia.sdk.IGGSDKFundamental#initialize(Application, IGGConfigurationBuilder, String, IGGSDKInitFinishedListener)
     * 中使用
     */
    public interface IGGSDKInitFinishedListener {

        /**
         * 初始化成功
         *
         * @param appConfig  游戏配置参数
         * @param serverTime 初始化时间
         */
        void onInitialized(IGGPrimaryAppConfig appConfig, @NonNull IGGEasternStandardTime serverTime);

        /**
         * 初始化失败
         *
         * @param appConfigBackup 失败备用游戏配置参数
         * @param serverTime      初始化时间
         */
        void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime serverTime);

    }


    public interface InitFinishedListener {
        void onSuccess();

        void onFailed();
    }

    public void setGameId(String gameId) {
        LogUtils.i(TAG, "setGameId : " + gameId);
        String originalGameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        LogUtils.i(TAG, "setGameId : original gameid " + originalGameId);
        // An unchanged ID returns early with no module call and no notification, for example
        // setting "100" when it is already "100".
        if (originalGameId.equals(gameId)) {
            LogUtils.i(TAG, "current gameid is the same as original gameid " +gameId);
            return;
        }

        IGGConfigurationManager.sharedInstance().configuration().setGameId(gameId);

        // Modules are told only once initialize has set application, while the "game_id_changed"
        // notification with the old and new IDs is always posted.
        if (application != null) {
            ModulesManager.onGameIdChange(originalGameId, gameId);
        }
        IGGNotification gameIdChanged = new IGGNotification("game_id_changed",
                originalGameId, gameId);
        ModulesManager.notificationCenter().postNotification(gameIdChanged);
    }
}
