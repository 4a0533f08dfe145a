/*
 * Adapts an IGGPurchasesQuerier, built for the payment type in the constructor, to listeners of
 * store-neutral IGGPaymentClientPurchase beans. Each query converts the store's purchases one by
 * one, in list order. A null list is reported as QUERY_FAILED with null purchases, and destroy is
 * passed on to the querier.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.flow.client.google.iabhelper.IGGPurchasesQuerier;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the purchases the store still holds for the player (in-app purchases not consumed,
 * subscriptions), through the in-app billing helper.
 */
public class IGGTransactionQuerier {

    /** The store could not be asked. */
    static final String QUERY_FAILED = "120305";

    public interface IGGQueryTransactionListener {
        /**
         * purchases is null when the exception occurred.
         */
        void onQueriedFinish(IGGException exception, List<IGGPaymentClientPurchase> purchases);
    }

    private final IGGPurchasesQuerier querier;

    public IGGTransactionQuerier(Activity activity, IGGSDKConstant.PaymentType paymentType) {
        querier = new IGGPurchasesQuerier(activity, paymentType);
    }

    public void query(final IGGQueryTransactionListener listener) {
        querier.query(new IGGPurchasesQuerier.IGGQueryTransactionListener() {
            @Override
            public void onQueriedFinish(IGGException e, List<Purchase> purchases) {
                // Failure is decided by the null list, not by the querier's exception; that
                // exception is dropped in this case.
                if (purchases == null) {
                    listener.onQueriedFinish(IGGExceptionUtils.instantiatedIGGException(QUERY_FAILED, "20"), null);
                    return;
                }
                List<IGGPaymentClientPurchase> found = new ArrayList<IGGPaymentClientPurchase>();
                for (Purchase purchase : purchases) {
                    found.add(new IGGPaymentClientPurchase(purchase));
                }
                // The querier's own exception is passed on together with the converted list. A
                // non-null list can therefore arrive alongside whatever exception the querier
                // reported.
                listener.onQueriedFinish(e, found);
            }
        });
    }

    public void destroy() {
        querier.destroy();
    }
}
