/*
 * Provides the external-payment, payment, purchase and subscription services. Each method returns
 * the object getSpyObject holds for that interface, logging its class, and otherwise constructs a
 * new no-argument implementation on every call. No instance is cached, and the methods share no
 * state beyond what getSpyObject reads.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.payment.external.ExPaymentService;
import com.syvitia.sdk.payment.external.ExPaymentServiceImpl;
import com.syvitia.sdk.payment.service.PaymentService;
import com.syvitia.sdk.payment.service.PurchaseService;
import com.syvitia.sdk.payment.service.SubscriptionService;
import com.syvitia.sdk.payment.service.SubscriptionServiceImpl;
import com.syvitia.sdk.payment.service.PurchaseServiceImpl;
import com.syvitia.sdk.payment.service.PaymentServiceImpl;
import com.syvitia.util.LogUtils;

public final class PaymentFactory extends ModuleBaseFactory {

    private final static String TAG = "PaymentFactory";

    // -- Payment --

    public static ExPaymentService getExPaymentService() {
        // ExPaymentService lives in the external payment package, unlike the three services below.
        Object object = getSpyObject(ExPaymentService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (ExPaymentService) object;
        }
        return new ExPaymentServiceImpl();
    }

    public static PaymentService getPaymentService() {
        Object object = getSpyObject(PaymentService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (PaymentService) object;
        }
        return new PaymentServiceImpl();
    }

    public static PurchaseService getPurchaseService() {
        Object object = getSpyObject(PurchaseService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (PurchaseService) object;
        }
        return new PurchaseServiceImpl();
    }

    /**
     * Same pattern; the default is SubscriptionServiceImpl.
     */
    public static SubscriptionService getSubscriptionService() {
        Object object = getSpyObject(SubscriptionService.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (SubscriptionService) object;
        }
        return new SubscriptionServiceImpl();
    }

}
