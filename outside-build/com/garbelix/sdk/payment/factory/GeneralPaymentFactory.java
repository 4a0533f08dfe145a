package com.garbelix.sdk.payment.factory;

import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPurchaseRestriction;
import com.garbelix.sdk.payment.general_iap.GPCPurchaseRestrictionProcessor;
import com.garbelix.sdk.payment.general_iap.service.PurchaseRestrictionProcessor;
import com.garbelix.sdk.utils.factory.ModuleBaseFactory;
import com.garbelix.util.LogUtils;

public class GeneralPaymentFactory extends ModuleBaseFactory {

    private static final String LOG_TAG = "GeneralPaymentFactory";

    /**
     * 获取消费限额限制管理对象
     */
    public static PurchaseRestrictionProcessor getPurchaseRestrictionProcessor(String payMethod, GPCGameItem gpcGameItem, GPCPurchaseRestriction purchaseRestriction) {

        // A registered spy of PurchaseRestrictionProcessor takes precedence, and the three
        // arguments are then ignored.
        PurchaseRestrictionProcessor processor = ModuleBaseFactory.getSpyObject(PurchaseRestrictionProcessor.class);

        if(processor != null){

            // Logged at error level so a substituted processor stands out in the logs.
            LogUtils.e(LOG_TAG, processor.getClass().getName() + " is a spy.");
            return processor;
        }

        // A new processor is built on every call; nothing is cached.
        return new   GPCPurchaseRestrictionProcessor(payMethod, gpcGameItem, purchaseRestriction);
    }
}
