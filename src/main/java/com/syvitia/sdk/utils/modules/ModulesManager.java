package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGIdsManager;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.eventcollection.internal.EventHub;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.helper.prefixengine.IGGServiceURLBuilderManager;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.sdk.utils.factory.IServiceFactory;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's modules and runs each life-cycle step over them, in the order they were
 * registered by onCreate. The configuration manager comes first, so the modules after it already
 * read the adopted configuration.
 */
public final class ModulesManager {

    private static final String TAG = "ModulesManager";

    private static final List<Module> modules = new CopyOnWriteArrayList<>();

    private static IGGServiceURLBuilderManager serviceURLBuilderManager;
    private static DataCenterModule dataCenterModule;
    private static ContextModule contextModule;
    private static LogModule logModule;
    private static EventHub eventHub;
    private static Context context;
    private static volatile boolean inited = false;

    private ModulesManager() {
    }

    /**
     * Registers the modules once; a second call (a new SDK facade in the same process) keeps the
     * modules already registered.
     */
    public static synchronized void onCreate() {
        LogUtils.d(TAG, "onCreate");
        if (!modules.isEmpty()) {
            return;
        }
        serviceURLBuilderManager = new IGGServiceURLBuilderManager();
        dataCenterModule = new DataCenterModule();
        contextModule = new ContextModule();
        logModule = new LogModule();
        eventHub = new EventHub();

        modules.add(IGGConfigurationManager.sharedInstance());
        modules.add(IGGIdsManager.sharedInstance());
        modules.add(serviceURLBuilderManager);
        modules.add(dataCenterModule);
        modules.add(contextModule);
        modules.add(logModule);
        modules.add(eventHub);
        // After the event hub, so that the hub hears the IGG id of the session restored in
        // onAsyncInit.
        modules.add(IGGSessionManager.sharedInstance());
        modules.add(IGGNotificationMessageCenter.sharedInstance());
    }

    /**
     * An IGGThrowException from a module's checks goes to the caller and the modules after it are
     * not pre-initialized.
     */
    public static void onPreInit(Context context, IGGConfiguration configuration) {
        LogUtils.d(TAG, "onPreInit");
        ModulesManager.context = context;
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
    }

    /**
     * Runs on the SDK's background task. The modules count as initialized once every one of them
     * has finished its async part.
     */
    public static void onAsyncInit() {
        LogUtils.d(TAG, "onAsyncInit");
        for (Module module : modules) {
            module.onAsyncInit();
        }
        inited = true;
    }

    public static void onInitSDKFinish() {
        LogUtils.d(TAG, "onInitSDKFinish");
        for (Module module : modules) {
            module.onInitFinish();
        }
    }

    public static void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        inited = false;
        for (Module module : modules) {
            module.onDestroy();
        }
    }

    public static void onGameIdChange(String oldGameId, String newGameId) {
        LogUtils.d(TAG, "onGameIdChange:" + oldGameId + " -> " + newGameId);
        for (Module module : modules) {
            module.onGameIdChange(oldGameId, newGameId);
        }
    }

    public static void onIGGIdChange(String oldIGGId, String newIGGId) {
        LogUtils.d(TAG, "onIGGIdChange:" + oldIGGId + " -> " + newIGGId);
        for (Module module : modules) {
            module.onIGGIdChange(oldIGGId, newIGGId);
        }
    }

    static void onSessionIdChange(String oldSessionId, String newSessionId) {
        LogUtils.d(TAG, "onSessionIdChange:" + oldSessionId + " -> " + newSessionId);
        for (Module module : modules) {
            module.onSessionIdChange(oldSessionId, newSessionId);
        }
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * The context given to onPreInit (the application); null before it.
     */
    public static Context getContext() {
        return context;
    }

    public static IGGNotificationCenter notificationCenter() {
        return IGGNotificationCenter.sharedInstance();
    }

    public static IGGServiceURLBuilderManager serviceURLBuilderManager() {
        return serviceURLBuilderManager;
    }

    public static DataCenterModule dataCenterModule() {
        return dataCenterModule;
    }

    public static ContextModule contextModule() {
        return contextModule;
    }

    public static LogModule logModule() {
        return logModule;
    }

    public static EventHub eventHub() {
        return eventHub;
    }

    public static IServiceFactory serviceFactory() {
        return Factory.serviceFactory();
    }

    /**
     * The SDK's directories on the context given to onPreInit.
     */
    public static PathModule pathModule() {
        return new PathModule(context);
    }

    /**
     * The SDK's persistent caches on the context given to onPreInit.
     */
    public static CacheModule cacheModule() {
        return new CacheModule(pathModule());
    }
}
