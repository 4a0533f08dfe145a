/*
 * Sends purchase events through SDKEventHelper as strings made of "[type]" followed by sections
 * wrapped in "###". The shorter logPurchaseEvent overloads pass a null purchase and empty extra
 * info down to the four-argument version. logQueryPurchasesResult keeps a static list of the last
 * purchases it logged and skips logging while the count stays the same. Exceptions, including
 * those from a null paymentType, are caught and logged locally.
 */
package com.garbelix.sdk.payment;

import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseQueryEventLogger {
    public static final String TAG = "QueryPurchasesEventLogH";

    /**
     * Shared static state with no synchronization. Only its size is compared, so contents that
     * change at the same count go unnoticed.
     */
    public static List<IGGPaymentClientPurchase> cachedPurchases = new ArrayList<>();

    public static void logPurchaseEvent(String eventName, IGGSDKConstant.PaymentType paymentType) {
        logPurchaseEvent(eventName, paymentType, null);
    }

    public static void logPurchaseEvent(String eventName, IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase) {
        logPurchaseEvent(eventName, paymentType, purchase, "");
    }

    /**
     * Example: type name "X", no purchase and extra info "abc" give "[X]###abc###". An empty extra
     * info adds no section.
     */
    public static void logPurchaseEvent(String eventName, IGGSDKConstant.PaymentType paymentType, IGGPaymentClientPurchase purchase, String additionalInfo) {
        try {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("[").append(paymentType.getName()).append("]");
            if (purchase != null) {
                logBuilder.append("###").append(purchase.toAllString()).append("###");
            }

            if (!TextUtils.isEmpty(additionalInfo)) {
                logBuilder.append("###").append(additionalInfo).append("###");
            }

            SDKEventHelper.Companion.sdkLog(eventName, logBuilder.toString());
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }

    public static void logQueryPurchasesResult(IGGSDKConstant.PaymentType paymentType, List<IGGPaymentClientPurchase> purchases) {
        try {
            if (purchases == null) {
                purchases = new ArrayList<>();
            }
            // only log when the number of purchases changed since the last query
            if (purchases.size() == cachedPurchases.size()) {
                return;
            }
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("[").append(paymentType.getName()).append("]");
            for (int i = 0; i < purchases.size(); i++) {
                IGGPaymentClientPurchase purchase = purchases.get(i);
                // Each entry carries its index, e.g. "[X]###[0]...###[1]...###".
                logBuilder.append("###").append("[").append(i).append("]").append(purchase.toAllString()).append("###");
            }
            SDKEventHelper.Companion.sdkLog("payment.timer.purchase.query.result", logBuilder.toString());
            // The cache is only replaced after sdkLog returns. If sdkLog throws, the old list
            // stays, and the next query at the new count is logged again.
            cachedPurchases.clear();
            cachedPurchases.addAll(purchases);
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
        }
    }
}
