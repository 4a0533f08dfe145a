package com.syvitia.sdk.payment.flow.client;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientSkuDetails;
import com.syvitia.sdk.payment.flow.client.google.GooglePaymentClient;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientInitializeListener;
import com.syvitia.sdk.payment.flow.client.listener.IGGPaymentClientQuerySkuDetailsResponseListener;
import com.syvitia.sdk.payment.flow.client.samsung.SamsungPaymentConfig;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The client of the store a payment type buys through. Only Google Play has a client here; the
 * other types answer that no store is available.
 */
public class PaymentClient {

    private static final String TAG = "PaymentClient";

    /** The store client code when the payment type has no client. */
    static final String NO_CLIENT = "120306";

    /**
     * Test mode of the store (Samsung: the test operation mode). Set before a client is created.
     */
    public static boolean testMode = false;

    private final IGGSDKConstant.PaymentType paymentType;
    private final Object platformClient;

    public PaymentClient(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        this.paymentType = paymentType;
        LogUtils.d(TAG, "paymentType:" + paymentType + ", testMode:" + testMode);
        if (paymentType == IGGSDKConstant.PaymentType.GOOGLE_PLAY) {
            platformClient = new GooglePaymentClient(activity);
        } else {
            if (paymentType == IGGSDKConstant.PaymentType.SAMSUNG) {
                if (testMode) {
                    SamsungPaymentConfig.testMode();
                } else {
                    SamsungPaymentConfig.productionMode();
                }
            }
            platformClient = null;
        }
    }

    /**
     * The store's own client (GooglePaymentClient), or null when the type has none.
     */
    public Object getPlatformClient() {
        return platformClient;
    }

    public void init(IGGPaymentClientInitializeListener listener) {
        if (platformClient instanceof GooglePaymentClient) {
            ((GooglePaymentClient) platformClient).init(listener);
        } else {
            listener.onInitialized(IGGExceptionUtils.instantiatedIGGException(NO_CLIENT, "20"));
        }
    }

    /**
     * The store listings of in-app products and subscriptions; the listener always gets a list.
     */
    public void querySkuDetails(List<String> inappIds, List<String> subsIds,
                                IGGPaymentClientQuerySkuDetailsResponseListener listener) {
        if (platformClient instanceof GooglePaymentClient) {
            ((GooglePaymentClient) platformClient).querySkuDetails(inappIds, subsIds, listener);
        } else {
            LogUtils.w(TAG, "No store client for " + paymentType);
            listener.onSkuDetailsResponse(IGGExceptionUtils.instantiatedIGGException(NO_CLIENT, "20"),
                    new ArrayList<IGGPaymentClientSkuDetails>());
        }
    }

    public void destroy() {
        if (platformClient instanceof GooglePaymentClient) {
            ((GooglePaymentClient) platformClient).destroy();
        }
    }
}
