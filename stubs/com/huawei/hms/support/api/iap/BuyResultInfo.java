/*
 * Stand-in for Huawei HMS IAP's BuyResultInfo (not served as a jar): the purchase data of a finished
 * purchase and its signature.
 */
package com.huawei.hms.support.api.iap;

public class BuyResultInfo {

    private String inAppPurchaseData;
    private String inAppDataSignature;

    public String getInAppPurchaseData() {
        return inAppPurchaseData;
    }

    public String getInAppDataSignature() {
        return inAppDataSignature;
    }
}
