/*
 * Supplies the account, incident, storage, risk, real-name, push, translation, agreement-signing
 * and app-rating services. Every method first asks getSpyObject for an object registered under the
 * service type and, when one exists, logs its class and returns it cast to that type. Otherwise a
 * new instance is built on every call, so nothing is cached and callers own what they receive.
 * Arguments are used only to construct the default implementation and play no part in the spy
 * lookup.
 */
package com.syvitia.sdk.utils.factory;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.AccountServiceAGImpl;
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService;
import com.syvitia.sdk.agreementsigning.service.AgreementSigningServiceImpl;
import com.syvitia.sdk.apprating.config.AppRatingConfig;
import com.syvitia.sdk.apprating.service.AppRatingService;
import com.syvitia.sdk.apprating.service.AppRatingServiceImpl;
import com.syvitia.sdk.incident.service.IncidentService;
import com.syvitia.sdk.incident.service.IncidentServiceImpl;
import com.syvitia.sdk.push.service.DeviceService;
import com.syvitia.sdk.push.service.DeviceServiceImpl;
import com.syvitia.sdk.push.service.MobileDeviceService;
import com.syvitia.sdk.realname.IGGRealNameVerification;
import com.syvitia.sdk.realname.helper.RealNameVerification;
import com.syvitia.sdk.realname.service.RealNameVerificationCacheService;
import com.syvitia.sdk.realname.service.RealNameVerificationService;
import com.syvitia.sdk.realname.service.RealNameVerificationServiceImpl;
import com.syvitia.sdk.risk.service.RiskService;
import com.syvitia.sdk.risk.service.RiskServiceImpl;
import com.syvitia.sdk.storage.IGGCDNUploader;
import com.syvitia.sdk.storage.service.CDNUploaderImpl;
import com.syvitia.sdk.storage.service.StorageService;
import com.syvitia.sdk.storage.service.StorageServiceImpl;
import com.syvitia.sdk.translate.service.TranslationService;
import com.syvitia.sdk.translate.service.TranslationServiceImpl;
import com.syvitia.util.LogUtils;

public final class MiscFactory extends ModuleBaseFactory {

    private static final String TAG = "MiscFactory";


    // A. -- Account --

    public static AccountService getAccountService() {
        // AccountService is backed by AccountServiceAGImpl, which takes no arguments.
        Object object = getSpyObject(AccountService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (AccountService) object;
        }
        return new AccountServiceAGImpl();
    }

    // B. -- Incident --

    public static IncidentService getIncidentService(Context context) {
        // The context reaches only a newly built IncidentServiceImpl; a spy is returned whatever
        // context is passed.
        Object object = getSpyObject(IncidentService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (IncidentService) object;
        }
        return new IncidentServiceImpl(context);
    }

    // C. -- Storage --

    public static IGGCDNUploader getIGGCDNUploader() {
        // The lookup key and the returned default differ: IGGCDNUploader is served by
        // CDNUploaderImpl.
        Object object = getSpyObject(IGGCDNUploader.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (IGGCDNUploader) object;
        }
        return new CDNUploaderImpl();
    }

    public static StorageService getStorageService() {
        Object object = getSpyObject(StorageService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (StorageService) object;
        }
        return new StorageServiceImpl();
    }

    // D. -- Risk --

    public static RiskService getRiskService() {
        // Same spy-or-new pattern; RiskServiceImpl needs no arguments.
        Object object = getSpyObject(RiskService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (RiskService) object;
        }
        return new RiskServiceImpl();
    }

    // E. -- Real Name Verification --

    public static RealNameVerification getRealNameVerification() {
        // RealNameVerification is served by IGGRealNameVerification when no spy is present.
        Object object = getSpyObject(RealNameVerification.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (RealNameVerification) object;
        }
        return new IGGRealNameVerification();
    }

    public static RealNameVerificationService getRealNameVerificationService() {
        Object object = getSpyObject(RealNameVerificationService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (RealNameVerificationService) object;
        }
        return new RealNameVerificationServiceImpl();
    }

    public static RealNameVerificationCacheService getRealNameVerificationCacheService() {
        // Here the lookup key is itself the concrete class that is constructed, so a spy must be
        // of RealNameVerificationCacheService or a subclass for the cast to succeed.
        Object object = getSpyObject(RealNameVerificationCacheService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (RealNameVerificationCacheService) object;
        }
        return new RealNameVerificationCacheService();
    }

    // F. -- Push --

    public static MobileDeviceService getMobileDeviceService(Context context) {
        // As with the cache service, the concrete MobileDeviceService is both the lookup key and
        // the default, built with the given context.
        Object object = getSpyObject(MobileDeviceService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (MobileDeviceService) object;
        }
        return new MobileDeviceService(context);
    }

    public static DeviceService getDeviceService() {
        Object object = getSpyObject(DeviceService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (DeviceService) object;
        }
        return new DeviceServiceImpl();
    }

    // H. -- Translate --

    public static TranslationService getTranslationService(String gameId, String languageData, String lc, int translateMode) {
        // gameId, languageData, lc and translateMode pass unchanged into TranslationServiceImpl; a
        // spy ignores all four.
        Object object = getSpyObject(TranslationService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (TranslationService) object;
        }
        return new TranslationServiceImpl(gameId, languageData, lc, translateMode);
    }

    // I. --- Agreement Signing ---

    public static AgreementSigningService getAgreementSigningService(String gameID, String channelID) {
        // The game and channel IDs are used only when building the default implementation.
        Object object = getSpyObject(AgreementSigningService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (AgreementSigningService) object;
        }
        return new AgreementSigningServiceImpl(gameID, channelID);
    }

    // J. --- AppRating ---
    public static AppRatingService getAppRatingService() {
        Object object = getSpyObject(AppRatingService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (AppRatingService) object;
        }

        // The configuration is read from the shared configuration manager on each call, so each
        // new service sees the configuration current at that moment.
        AppRatingConfig appRatingConfig = new AppRatingConfig(IGGConfigurationManager.sharedInstance().configuration());
        return new AppRatingServiceImpl(appRatingConfig);
    }

}
