/*
 * Starts a Google purchase by first asking the billing manager, asynchronously, for the details of
 * the one requested SKU. The constructor only stores its arguments in public final fields. run()
 * wraps the SKU in a one-element list and hands that list to the query, with a SkuListCallback
 * that also receives this task.
 */
package com.garbelix.sdk.payment.flow.client.google.billing;

import com.garbelix.sdk.payment.PurchaseCallback;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Google购买任务
 */
public class LaunchPurchaseTask implements Runnable {

    public final BillingManager billingManager;
    /**
     * Raw list that may be null; the log in run() reports a non-null value as replacing an old
     * SKU.
     */
    public final ArrayList oldSkuList;
    public final String sku;
    public final String productType;
    public final PurchaseCallback callback;
    public final String extra;

    public LaunchPurchaseTask(BillingManager billingManager, final ArrayList oldSkuList, final String sku, final String productType, final PurchaseCallback callback, String extra) {
        this.billingManager = billingManager;
        this.oldSkuList = oldSkuList;
        this.sku = sku;
        this.productType = productType;
        this.callback = callback;
        this.extra = extra;
    }

    @Override
    public void run() {

        // 开始购买流程
        LogUtils.d("BillingManager", "Launching in-app purchase flow. Replace old SKU? " + (oldSkuList != null));

        List<String> additionalSkus = new ArrayList<>();

        additionalSkus.add(sku);

        // The callback gets this task, so the fields stored by the constructor can be read once
        // the query answers.
        SkuListCallback skuListCallback = new SkuListCallback(this, additionalSkus);

        // The query is asynchronous, so run() returns before any purchase flow is shown.
        billingManager.querySkuDetailsAsync(productType, additionalSkus,skuListCallback);

    }
}
