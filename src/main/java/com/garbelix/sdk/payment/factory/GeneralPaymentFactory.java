/*
 * Supplies the purchase restriction processor for a payment. If ModuleBaseFactory holds a spy
 * object for the PurchaseRestrictionProcessor interface, that object is used; otherwise a new
 * GPCPurchaseRestrictionProcessor is built from the pay method, the item and the restriction.
 */
package com.garbelix.sdk.payment.factory;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.garbelix.sdk.payment.general_iap.GPCPurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.syvitia.sdk.utils.factory.ModuleBaseFactory;
import com.syvitia.util.LogUtils;

public class GeneralPaymentFactory extends ModuleBaseFactory {

    private static final String LOG_TAG = "GeneralPaymentFactory";

    /**
     * 获取消费限额限制管理对象
     */
    public static PurchaseRestrictionProcessor getPurchaseRestrictionProcessor(String payMethod, IGGGameItem gpcGameItem, IGGPurchaseRestriction purchaseRestriction) {

        // When a spy is returned, the three arguments are ignored entirely.
        PurchaseRestrictionProcessor processor = ModuleBaseFactory.getSpyObject(PurchaseRestrictionProcessor.class);

        if(processor != null){

            // Logged at error level so that a substituted processor stands out in the logs.
            LogUtils.e(LOG_TAG, processor.getClass().getName() + " is a spy.");
            return processor;
        }

        // A fresh processor is created on each call; no instance is cached.
        return new   GPCPurchaseRestrictionProcessor(payMethod, gpcGameItem, purchaseRestriction);
    }
}
