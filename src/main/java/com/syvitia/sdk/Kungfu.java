package com.syvitia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.bean.IGGAppRatingMode;
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.IGGExperimentalEventCollection;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.ingamereporting.IGGInGameReporting;
import com.syvitia.sdk.kit.listener.IGGOnPreparedListener;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.kit.stub.MainStub;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.risk.IGGRiskManagement;
import com.syvitia.sdk.storage.IGGStorage;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.sdk.utils.modules.DataCenterModule;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * Facade over one MainStub and one IGGSDKFundamental. It keeps the latest primary app config and
 * observes "primary_app_config_notification" to refresh it after initialization.
 */
public class Kungfu implements IGGNotificationCenter.Observer {
    public static final String TAG = "Kungfu";
    private MainStub mainStub;
    private IGGConfigurationProvider configurationProvider = null;
    /**
     * Goes true only after MainStub.initialize returns, and false again at the start of onDestroy.
     * Only setLoginDelegate checks it; the other accessors dereference mainStub directly.
     */
    private boolean stubReady = false;

    /**
     * Stays null until an initialize callback delivers a config. While it is null, agreement
     * signing falls back to the ASAP inform type and app rating falls back to Minimized.
     */
    private IGGPrimaryAppConfig appConfig;

    private IGGSDKFundamental fundamental;

    public Kungfu() {
        LogUtils.i(TAG, "Kungfu:" + logPrefix());
        // Created once per instance. onDestroy calls fundamental.onDestroy but never replaces it,
        // so a later initialize reuses this same object.
        fundamental = new IGGSDKFundamental();
        fundamental.onCreate();
    }

    protected String logPrefix() {
        try {
            // Tags log lines with the instance's identity hash in hex, e.g. hashCode 255 gives
            // "[ff]", so output from two Kungfu instances can be told apart.
            return "[" + Integer.toHexString(this.hashCode()) + "]";
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            return "[Unknown]";
        }
    }

    protected void createStub(Application application) {
        LogUtils.i(TAG, logPrefix() + "create Stub");
        // A stub left over from an earlier initialize is destroyed before it is replaced, so at
        // most one MainStub is live per Kungfu.
        if (mainStub != null) {
            LogUtils.e(TAG, logPrefix() + "mainStub exist, make sure SDK is reset?");
            mainStub.onDestroy();
        }
        mainStub = new MainStub();
        LogUtils.i(TAG, logPrefix() + "mainStub :" + mainStub.toString());

        mainStub.initialize(application);
        stubReady = true;
    }

    protected boolean switchGameId(String gameId) {
        LogUtils.d(TAG, logPrefix() + "switchGameId:" + gameId);

        if (configurationProvider != null) {
            LogUtils.d(TAG, logPrefix() + "configurationProvider.getGameId():" + configurationProvider.getGameId());
            // Returns true only when both ids are non-null and differ. A null on either side
            // counts as "no change".
            if(gameId == null || configurationProvider.getGameId() == null) {
                return false;
            }
            if (!configurationProvider.getGameId().equals(gameId)) {
                LogUtils.d(TAG, logPrefix() + "gameId changed:" + configurationProvider.getGameId() + "=>" + gameId);
                fundamental.setGameId(gameId);
                return true;
            }
        } else {
            LogUtils.d(TAG, logPrefix() + "configurationProvider is null.");
        }

        return false;
    }

    /**
     * Returns the guest device id. Please call this function after {@link IGGSDKInitFinishedListener#onInitialized} called.
     * @return The guest device id, or an empty string if the SDK is not initialized yet.
     */
    public String UDID() {
        // Returns "" rather than throwing while the data center module is absent or not inited, so
        // callers must treat an empty id as "not ready".
        if(ModulesManager.dataCenterModule() != null && ModulesManager.isInited()){
            LogUtils.i(TAG, logPrefix() + "return UDID");
            return ModulesManager.dataCenterModule().getDeviceRegisterId().toGuestDeviceId();
        }else {
            LogUtils.e(TAG, logPrefix() + "Please init first.");
        }
        return "";
    }

    /**
     * Returns the GameId of the current {@link IGGConfiguration}.
     * @return The GameId of {@link IGGConfiguration}
     */
    public String getGameId() {
        LogUtils.i(TAG, logPrefix() + "getGameId ");
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }

    /**
     * Returns the {@link IGGAccountManagementGuideline} instance.
     * @return The {@link IGGAccountManagementGuideline} interface
     */
    public IGGAccountManagementGuideline getPreparedAccountManagementGuideline() {
        LogUtils.d(TAG, logPrefix() + "getPreparedAccountManagementGuideline");
        // This getter and the other getPrepared* methods that go through mainStub need a prior
        // initialize with no onDestroy since. Otherwise mainStub is null and they throw
        // NullPointerException.
        return mainStub.getModules().getAccountManagementGuideline();
    }

    /**
     * Returns the {@link IGGAgreementSigning} instance for the inform type of the current app config,
     * or for the ASAP inform type if no app config is loaded.
     * @return IGGAgreementSigning interface
     */
    public IGGAgreementSigning getPreparedAgreementSigning() {
        LogUtils.d(TAG, logPrefix() + "getPreparedAgreementSigning");
        if (appConfig != null) {
            LogUtils.i(TAG, logPrefix() + "getPreparedAgreementSigning:" + appConfig.getInformType());
            return mainStub.getModules().getAgreementSigning(appConfig.getInformType());
        } else {
            LogUtils.d(TAG, logPrefix() + "getPreparedAgreementSigning: appConfig is null. ASAP model.");
            return mainStub.getModules().getAgreementSigning(IGGAgreementSigning.Companion.getINFORM_TYPE_ASAP());
        }
    }

    /**
     * Returns an instance of {@link IGGAppRating} using the rating mode of the current app config.
     * If no app config is loaded or its rating status cannot be parsed, the {@code Minimized} mode is used.
     *
     * @return an instance of {@link IGGAppRating}.
     */
    public IGGAppRating getPreparedAppRating() {
        LogUtils.d(TAG, logPrefix() + "getPreparedAppRating");

        // Both the config and its rating status must be present. If either is null, the code skips
        // straight to the Minimized fallback.
        if (appConfig != null && appConfig.getAppRatingStatus() != null) {
            LogUtils.i(TAG, logPrefix() + "getAppRating:" + appConfig.getAppRatingStatus());
            try {
                // The status is a numeric string. A non-numeric value throws here and is logged,
                // and the method then falls through to Minimized, the same as a missing config.
                int value = Integer.parseInt(appConfig.getAppRatingStatus());
                IGGAppRatingStatus status = new IGGAppRatingStatus(IGGAppRatingMode.getByValue(value));
                return mainStub.getModules().getAppRating(status);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }
        }

        LogUtils.d(TAG, logPrefix() + "getAppRating:appConfig is null. Minimized");
        return mainStub.getModules().getAppRating(new IGGAppRatingStatus(IGGAppRatingMode.Minimized));
    }

    /**
     * Returns the {@link IGGCompliance} instance.
     *
     * @return {@link IGGCompliance} interface.
     */
    public IGGCompliance getPreparedCompliance() {
        LogUtils.d(TAG, logPrefix() + "getPreparedCompliance");
        return mainStub.getModules().getCompliance();
    }

    /**
     * Returns the {@link IGGEventCollection} instance.
     *
     * @return an instance of IGGEventCollection.
     */
    public IGGEventCollection getPreparedEventCollection() {
        LogUtils.d(TAG, logPrefix() + "getPreparedEventCollection");
        return mainStub.getModules().getEventCollection();
    }

    /**
     * Returns the {@link IGGExperimentalEventCollection} instance.
     *
     * @return  an instance of {@link IGGExperimentalEventCollection}.
     */
    public IGGExperimentalEventCollection getPreparedExperimentalEventCollection() {
        LogUtils.d(TAG, logPrefix() + "IGGExperimentalEventCollection");
        return mainStub.getModules().getExperimentalEventCollection();
    }

    /**
     * Returns the {@link IGGPayment} instance.
     *
     * @return  The {@link IGGPayment} interface.
     */
    public IGGPayment getPreparedInAppPurchase() {
        return mainStub.getModules().getPayment();
    }

    /**
     * Returns the {@link IGGInGameReporting} instance.
     *
     * @return An instance of {@link IGGInGameReporting}.
     */
    public IGGInGameReporting getPreparedInGameReporting() {
        LogUtils.d(TAG, logPrefix() + "getPreparedInGameReporting");
        return mainStub.getModules().getInGameReporting();
    }

    /**
     * Returns the {@link IGGIncidentCollector} instance.
     *
     * @return IGGIncidentCollector interface
     */
    public IGGIncidentCollector getPreparedIncidentCollector() {
        LogUtils.d(TAG, logPrefix() + "getPreparedIncidentCollector");
        return mainStub.getModules().getIncidentCollector();
    }

    /**
     * Returns the {@link IGGRiskManagement} instance.
     *
     * @return An instance of {@link IGGRiskManagement}.
     */
    public IGGRiskManagement getPreparedRiskManagement() {
        LogUtils.d(TAG, logPrefix() + "getPreparedRiskManagement");
        return mainStub.getModules().getRiskManagement();
    }

    /**
     * Returns the {@link IGGStorage} instance.
     *
     * @return IGGStorage interface.
     */
    public IGGStorage getPreparedStorage() {
        LogUtils.d(TAG, logPrefix() + "getPreparedStorage");
        return mainStub.getModules().getStorage();
    }

    /**
     * Returns the {@link IGGTranslator} instance.
     *
     * @return  IGGTranslator interface.
     */
    public IGGTranslator getPreparedTranslator() {
        LogUtils.d(TAG, logPrefix() + "getPreparedIGGTranslator");
        return mainStub.getModules().getTranslator();
    }

    /**
     * Returns the shared {@link IGGURLBundle} instance.
     * You don't need to call {@link  #prepareURLBundle(IGGOnPreparedListener)} before calling this method.
     *
     * @return  {@link IGGURLBundle} interface.
     */
    public IGGURLBundle getPreparedURLBundle() {
        // Comes from a shared singleton, not from mainStub, so it works before initialize and
        // after onDestroy.
        return IGGURLBundle.sharedInstance();
    }

    /**
     * Initializes the SDK with the configuration from the configuration provider.
     *
     * @param metaData    Passed on to {@link IGGSDKFundamental} on initialization.
     * @param listener   A {@link IGGSDKInitFinishedListener} that is notified when initialize is completed successfully or fails. When SDK is not initialized, PrimaryAppConfig maybe null.
     */
    public void initialize(String metaData, IGGSDKInitFinishedListener listener) {
        LogUtils.i(TAG, "==================== Kungfu initialize ============================");
        LogUtils.i(TAG, logPrefix() +"Kungfu initialize:" + metaData);
        // Without a provider or Application, no stub is created. The caller is failed at once with
        // no backup config.
        if (configurationProvider == null || configurationProvider.getApplication() == null) {
            LogUtils.e(TAG, logPrefix() +"Please check IGGConfigurationProvider is not null or Application is not null!");

            IGGEasternStandardTime serverTime = new IGGEasternStandardTime();
            // Uses the local clock in whole seconds, because no server time exists on this path.
            // For example, 1700000000123 ms becomes 1700000000.
            serverTime.initWithTimestampOfSecond(System.currentTimeMillis() / 1000);
            listener.onFailback(null, serverTime);
            return;
        }

        // The stub must exist before fundamental.initialize, because the callbacks below and the
        // getters rely on mainStub.
        createStub(configurationProvider.getApplication());

        IGGConfiguration configuration = configurationProvider.createConfiguration();

        // Logs only the length of the secret key, or "null" when there is none, never its value.
        LogUtils.i(TAG, configurationProvider.getGameId() + ":" + (configurationProvider.getSecretKey()!=null?configurationProvider.getSecretKey().length():null));

        LogUtils.i(TAG, logPrefix() +"IGGSDKFundamental initialize");
        fundamental.initialize(configurationProvider.getApplication(), configuration, metaData, new IGGSDKFundamental.IGGSDKInitFinishedListener() {

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime current) {
                LogUtils.i(TAG, logPrefix() + "IGGSDKFundamental onFailback, time:" + current.toString());

                LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized listener:" + listener);
                LogUtils.i(TAG, logPrefix() + "fundamental.initialize onInitialized appConfigBackup:" + appConfigBackup);
                LogUtils.d(TAG, logPrefix() + "fundamental.initialize onInitialized current:" + current);

                // Without a backup, appConfig is left as it was and the caller gets a null config.
                if (null == appConfigBackup) {
                    LogUtils.d(TAG, logPrefix() + "IGGSDKFundamental onFailback : appConfigBackup is null.");
                    listener.onFailback(null, current);
                    return;
                }

                LogUtils.d(TAG, logPrefix() + "IGGSDKFundamental onFailback : appConfigBackup is not null.");
                // The backup's config becomes the active one, so agreement signing and app rating
                // follow it. No observer is registered on this path, so later config notifications
                // are not received.
                appConfig = appConfigBackup.appConf;
                listener.onFailback(appConfigBackup, current);
            }

            @Override
            public void onInitialized(IGGPrimaryAppConfig primaryAppConfig, @NonNull IGGEasternStandardTime current) {
                LogUtils.i(TAG, logPrefix() +"IGGSDKFundamental onInitialized");

                LogUtils.d(TAG, logPrefix() +"fundamental.initialize onInitialized listener:" + listener);
                LogUtils.d(TAG, logPrefix() +"fundamental.initialize onInitialized primaryConfig:" + primaryAppConfig);
                LogUtils.d(TAG, logPrefix() +"fundamental.initialize onInitialized serverTime:" + current);
                appConfig = primaryAppConfig;
                // Registered only after a successful initialize, so that later reloads of the
                // primary config replace appConfig through onNotification. onDestroy removes this
                // registration.
                ModulesManager.notificationCenter().addObserver("primary_app_config_notification", Kungfu.this);

                listener.onInitialized(primaryAppConfig, current);
            }
        });

    }

    /**
     * Results are ignored until a stub exists.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LogUtils.i(TAG, logPrefix() +"onActivityResult requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (intent != null) {
            LogUtils.d(TAG, logPrefix() +"onActivityResult data:" + intent.toString());
        }
        if (mainStub == null) {
            LogUtils.w(TAG, logPrefix() +"Kungfu not init yet!");
            return;
        }

        // Forwards the result to payment first, then to the passport binding and login scenes of
        // the account management guideline.
        if(getPreparedInAppPurchase()!=null){
            getPreparedInAppPurchase().onActivityResult(requestCode,resultCode,intent);
        }

        if(IGGSDK.kungfu().getPreparedAccountManagementGuideline() != null){
            IGGAccountManagementGuideline guideline = IGGSDK.kungfu().getPreparedAccountManagementGuideline();
            guideline.getAccountBindScene(null).getIGGPassportBindingScene().onActivityResult(requestCode, resultCode, intent);
            guideline.getAccountLoginScene(null).getIGGPassportLoginScene().onActivityResult(requestCode,resultCode,intent);
        }

    }

    protected void onDestroy() {
        LogUtils.i(TAG, logPrefix() +"onDestroy");
        // Cleared first so that setLoginDelegate stops reaching into the stub while teardown runs.
        stubReady = false;

        // The observer is removed before the stub is destroyed, so a late config notification will
        // not target a torn-down instance.
        if (ModulesManager.notificationCenter() != null)
            ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", Kungfu.this);
        if (mainStub != null) {
            mainStub.onDestroy();
            // Nulled so that onActivityResult's null check treats the SDK as uninitialized again.
            mainStub = null;
        }
        fundamental.onDestroy();

        LogUtils.i(TAG, logPrefix() +"onDestroy end");
    }

    public void onGameSessionCreated(String sessionId) {
        LogUtils.i(TAG, logPrefix() + " createGameSession:" + sessionId);
        // Stored on DataCenterModule statically, not on this instance.
        DataCenterModule.setSessionId(sessionId);
    }

    @Override
    public void onNotification(IGGNotification notification) {
        if(notification != null){
            if("primary_app_config_notification".equals(notification.getName())){
                // Only a LoadedPrimaryAppConfigEvent payload replaces appConfig. Other names and
                // payload types are ignored.
                if(notification.getObject() != null && notification.getObject() instanceof LoadedPrimaryAppConfigEvent){
                    LoadedPrimaryAppConfigEvent event = (LoadedPrimaryAppConfigEvent) notification.getObject();
                    LogUtils.i(TAG, logPrefix() + "rec Primary AppConfig notify.");
                    appConfig = event.getPrimaryAppConfig();
                }
            }
        }
    }

    /**
     * Notifies the listener right away that the IGGAccountManagementGuideline is prepared.
     * @param listener  A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareAccountManagementGuideline(IGGOnPreparedListener listener) {
        // These prepare* methods, except prepareInAppPurchase, do no work. They report success
        // synchronously on the caller's thread, and a null listener throws NullPointerException.
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGAgreementSigning is prepared.
     * @param listener  A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareAgreementSigning(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGAppRating is prepared.
     *
     * @param listener  A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareAppRating(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGCompliance is prepared.
     * @param listener  A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareCompliance(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGEventCollection is prepared.
     * @param listener A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareEventCollection(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the {@link IGGExperimentalEventCollection} is prepared.
     *
     * @param listener A {@link IGGOnPreparedListener} instance that is notified with no error.
     */
    public void prepareExperimentalEventCollection(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Prepares the in-app purchase module for the given payment type.
     *
     * @param activity  A Activity from which the payment flow is launched.
     * @param paymentType    The payment method for in-app purchase. See IGGSDKConstant.PaymentType definition.
     * @param purchaseListener The listener that receives the purchase results.
     */
    public void prepareInAppPurchase(Activity activity, IGGSDKConstant.PaymentType paymentType, IGGPayment.IGGPurchaseListener purchaseListener) {
        // Unlike the other prepare* methods, this one delegates real setup to the stub and needs
        // initialize to have run first.
        mainStub.getModules().preparePayment(activity, paymentType, purchaseListener);
    }

    /**
     * Notifies the listener right away that the IGGInGameReporting is prepared.
     *
     * @param listener   A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareInGameReporting(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGIncidentCollector is prepared.
     * @param listener A {@link IGGOnPreparedListener} instance that is notified with no error.
     */
    public void prepareIncidentCollector(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGRiskManagement is prepared.
     *
     * @param listener A {@link IGGOnPreparedListener} instance that is notified with no error.
     */
    public void prepareRiskManagement(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGStorage is prepared.
     *
     * @param listener A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareStorage(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGTranslator is prepared.
     * @param listener A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareTranslator(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Notifies the listener right away that the IGGURLBundle is prepared.
     *
     * @param listener A IGGOnPreparedListener instance that is notified with no error.
     */
    public void prepareURLBundle(IGGOnPreparedListener listener) {
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Starts Quick Login
     *
     * @param listener  A {@link IGGQuickLoginListener} listener that is notified when Quick Login is finished.
     *
     */
    public void quickLogin(IGGQuickLoginListener listener) {
        LogUtils.i(TAG, logPrefix() +"quickLogin,listener is null?" + (listener == null));
        // Needs an initialized stub. Exceptions thrown synchronously by start are logged and
        // swallowed, so the listener is not told about them.
        IGGLogin login = mainStub.getModules().getLogin();
        try {
            login.start(new IGGLoginListener() {
                @Override
                public void onLoginFinished(IGGException e, IGGSession iggSession) {
                    // The login layer passes an exception object even on success, and isOccurred
                    // is what separates error from success here.
                    if (e.isOccurred()) {
                        listener.OnError(e);
                    } else {
                        listener.OnLoggedIn(iggSession);
                    }
                }
            });
        } catch (Exception exception) {
            LogUtils.e(TAG, logPrefix(), exception);
        }
    }

    /**
     *
     * Sets the configuration provider to supply the current configuration.
     *
     * @param configurationProvider {@link IGGConfigurationProvider} interface
     *
     */
    public void setConfigurationProvider(IGGConfigurationProvider configurationProvider) {
        // Calls toString on the argument, so passing null throws NullPointerException before the
        // field is set.
        LogUtils.d(TAG, logPrefix() +"setConfigurationProvider " + configurationProvider.toString());
        this.configurationProvider = configurationProvider;
    }

    /**
     * Configures a login delegate. Does nothing if the SDK has not been initialized yet.
     *
     * @param loginDelegate A {@link IGGLoginDelegate IGGLoginDelegate} object.
     */
    public void setLoginDelegate(IGGLoginDelegate loginDelegate) {
        LogUtils.i(TAG, logPrefix() +"setLoginDelegate, is null?" + (loginDelegate == null));
        // Silently ignores the delegate before initialize or after onDestroy. It is not queued for
        // later.
        if (!stubReady) {
            LogUtils.e(TAG, "Kungfu is not inited.");
            return;
        }

        mainStub.getModules().getLogin().setLoginDelegate(loginDelegate);
    }

    /**
     * Notifies the SDK that the application has started up.
     */
    public void startup() {
        LogUtils.i(TAG, logPrefix() +"startup");
        // Only the provider is checked here. mainStub must already exist, so initialize has to
        // come first.
        if (configurationProvider == null) {
            LogUtils.e(TAG, logPrefix() +"configurationProvider is null, please check it!");
            return;
        }

        // Hands the provider itself to the stub, not a configuration created from it.
        mainStub.onStartUp(configurationProvider);
    }

    /**
     * {@link #initialize(String, IGGSDKInitFinishedListener)  initialize} listener.
     */
    public interface IGGSDKInitFinishedListener {
        /**
         *  Notifies that initialization fell back to the backup config, or failed.
         *
         * @param appConfigBackup   The backup app config, or null if none is available.
         *
         * @param current   The current time.
         */
        void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, @NonNull IGGEasternStandardTime current);

        /**
         * Notifies the initialize is completed.
         *
         * @param primaryConfig A conf from server side.
         * @param current       The server time.
         */
        void onInitialized(IGGPrimaryAppConfig primaryConfig, @NonNull IGGEasternStandardTime current);
    }
}
