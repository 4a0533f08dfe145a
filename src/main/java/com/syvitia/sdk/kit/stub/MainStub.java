/*
 * Holds the per-initialize set of SDK module objects: initialize creates a fresh Modules,
 * getModules hands it out, and onDestroy releases payment and drops the set. Modules creates most
 * modules lazily under its own lock and keeps them until the set is dropped. Payment is created
 * only by preparePayment, which replaces any previous instance. getModules returns null before
 * initialize and after onDestroy.
 */
package com.syvitia.sdk.kit.stub;

import android.app.Activity;
import android.app.Application;

import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.agreementsigning.IGGAgreementSigning;
import com.syvitia.sdk.apprating.IGGAppRating;
import com.syvitia.sdk.apprating.bean.IGGAppRatingStatus;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.eventcollection.IGGEventCollection;
import com.syvitia.sdk.eventcollection.IGGExperimentalEventCollection;
import com.syvitia.sdk.incident.IGGIncidentCollector;
import com.syvitia.sdk.ingamereporting.IGGInGameReporting;
import com.syvitia.sdk.payment.IGGPayment;
import com.syvitia.sdk.risk.IGGRiskManagement;
import com.syvitia.sdk.storage.IGGStorage;
import com.syvitia.sdk.translate.IGGTranslator;
import com.syvitia.util.LogUtils;

/**
 * What Kungfu stands on: one stub per initialize, holding the modules that the game reaches
 * through Kungfu's getPrepared* methods.
 */
public class MainStub {
    private static final String TAG = "MainStub";

    /**
     * Null before initialize and after onDestroy. Each initialize replaces it, so modules built
     * earlier are no longer reachable through this stub.
     */
    private Modules modules;

    public void initialize(Application application) {
        LogUtils.i(TAG, "initialize:" + application.getPackageName());
        modules = new Modules();
    }

    public void onStartUp(IGGConfigurationProvider configurationProvider) {
        LogUtils.i(TAG, "onStartUp:" + configurationProvider.getGameId());
    }

    public void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        // Only payment is released explicitly here. The null checks let onDestroy run before
        // initialize or run twice.
        if (modules != null && modules.payment != null) {
            modules.payment.destroy();
        }
        // After this, getModules returns null until initialize is called again.
        modules = null;
    }

    public Modules getModules() {
        return modules;
    }

    /**
     * Each module is made on first use and kept for the stub's life; agreement signing and app
     * rating are made for the inform type and status asked, as they carry them.
     */
    public static class Modules {
        private IGGLogin login;
        private IGGAccountManagementGuideline accountManagementGuideline;
        private IGGCompliance compliance;
        private IGGEventCollection eventCollection;
        private IGGExperimentalEventCollection experimentalEventCollection;
        private IGGInGameReporting inGameReporting;
        private IGGIncidentCollector incidentCollector;
        private IGGRiskManagement riskManagement;
        private IGGStorage storage;
        private IGGTranslator translator;
        private IGGPayment payment;

        /**
         * Synchronized on the Modules instance, so concurrent first calls create only one login;
         * the other lazy getters share the same lock.
         */
        public synchronized IGGLogin getLogin() {
            if (login == null) {
                login = new IGGLogin();
            }
            return login;
        }

        public synchronized IGGAccountManagementGuideline getAccountManagementGuideline() {
            if (accountManagementGuideline == null) {
                // Built on the shared login instance, so this also creates login if it is still
                // null. The nested getLogin call does not block, because Java monitors are
                // reentrant.
                accountManagementGuideline = new IGGAccountManagementGuideline(getLogin());
            }
            return accountManagementGuideline;
        }

        /**
         * Neither cached nor synchronized: each call returns a new instance for the given inform
         * type.
         */
        public IGGAgreementSigning getAgreementSigning(String informType) {
            return new IGGAgreementSigning(informType);
        }

        /**
         * Also a new instance per call, carrying the status given.
         */
        public IGGAppRating getAppRating(IGGAppRatingStatus status) {
            return new IGGAppRating(status);
        }

        public synchronized IGGCompliance getCompliance() {
            if (compliance == null) {
                compliance = new IGGCompliance();
            }
            return compliance;
        }

        public synchronized IGGEventCollection getEventCollection() {
            if (eventCollection == null) {
                eventCollection = new IGGEventCollection();
            }
            return eventCollection;
        }

        public synchronized IGGExperimentalEventCollection getExperimentalEventCollection() {
            if (experimentalEventCollection == null) {
                experimentalEventCollection = new IGGExperimentalEventCollection();
            }
            return experimentalEventCollection;
        }

        public synchronized IGGInGameReporting getInGameReporting() {
            if (inGameReporting == null) {
                inGameReporting = new IGGInGameReporting();
            }
            return inGameReporting;
        }

        public synchronized IGGIncidentCollector getIncidentCollector() {
            if (incidentCollector == null) {
                incidentCollector = new IGGIncidentCollector();
            }
            return incidentCollector;
        }

        public synchronized IGGRiskManagement getRiskManagement() {
            if (riskManagement == null) {
                riskManagement = new IGGRiskManagement();
            }
            return riskManagement;
        }

        public synchronized IGGStorage getStorage() {
            if (storage == null) {
                storage = new IGGStorage();
            }
            return storage;
        }

        public synchronized IGGTranslator getTranslator() {
            if (translator == null) {
                translator = new IGGTranslator();
            }
            return translator;
        }

        /**
         * Null until preparePayment: Kungfu forwards activity results to payment only once it exists.
         */
        public synchronized IGGPayment getPayment() {
            return payment;
        }

        public synchronized void preparePayment(Activity activity, IGGSDKConstant.PaymentType paymentType,
                                                IGGPayment.IGGPurchaseListener purchaseListener) {
            // A previous payment is destroyed before it is replaced, so preparing twice leaves
            // only the newest instance initialized with its listener.
            if (payment != null) {
                payment.destroy();
            }
            // The activity and type go to the constructor, and the listener is attached through
            // initialize right after. The lock is still held at that point, so getPayment never
            // returns an instance that has not been initialized.
            payment = new IGGPayment(activity, paymentType);
            payment.initialize(purchaseListener);
        }
    }
}
