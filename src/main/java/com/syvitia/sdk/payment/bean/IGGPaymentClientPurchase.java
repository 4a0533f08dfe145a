/*
 * Normalizes a purchase from several store billing libraries into one getter-only object that the
 * rest of the payment code reads. Each constructor maps one source type: the util Purchase,
 * another instance, the billingclient Purchase, the BuyResultInfo (whose purchase-data JSON is
 * parsed key by key), and the PurchaseVo and OwnedProductVo value objects. Fields a source does
 * not supply keep Java defaults. For example, the PurchaseVo and OwnedProductVo paths leave token,
 * packageName and purchaseTime unset and state at 0. createIabHelperPurchase converts back to a
 * util Purchase, and the two string methods render the object for logs.
 */
package com.syvitia.sdk.payment.bean;

import com.android.trivialdrives.util.Purchase;
import com.huawei.hms.support.api.iap.BuyResultInfo;
import com.syvitia.util.LogUtils;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGPaymentClientPurchase {
    private static final String TAG = "IGGPurchase";

    private String itemType;
    private String originalJson;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private String developerPayload;
    private String token;
    private boolean autoRenewing;
    private String signature;
    /**
     * Store purchase-state code. isPending reads 2 as pending, and sources that supply no state
     * leave it at 0, so they never count as pending.
     */
    private int state;
    /**
     * Only the billingclient and copy constructors take this from their source; every other path
     * leaves it false.
     */
    private boolean acknowledged;

    //samsung
    private String purchaseId;
    /**
     * Date string from the PurchaseVo and OwnedProductVo paths, which set no purchaseTime. It is
     * null on all other paths.
     */
    private String purchaseDate;
    /**
     * Set from the source on the PurchaseVo and OwnedProductVo paths, and on the BuyResultInfo
     * path only when the type is "inapp". It is false for every other constructor.
     */
    private boolean consumable;

    /**
     * State and acknowledgement are not read from the util Purchase: state is fixed at 1 and
     * acknowledged at false, so isPending is always false for objects built here.
     */
    public IGGPaymentClientPurchase(Purchase purchase) {
        this.itemType = purchase.getItemType();
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();

        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();

        this.autoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        // 1 = purchased
        this.state = 1;
        this.acknowledged = false;
    }

    public IGGPaymentClientPurchase(IGGPaymentClientPurchase purchase) throws JSONException {
        this.itemType = purchase.itemType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();

        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getToken();

        this.autoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getState();
        this.acknowledged = purchase.isAcknowledged();
    }

    //samsung
    public IGGPaymentClientPurchase(PurchaseVo purchasedItem) throws JSONException {
        // Maps a PurchaseVo. getPaymentId fills orderId so getOrderId has a value on this path,
        // while token, packageName, signature and purchaseTime stay unset.
        this.itemType = purchasedItem.getType();
        this.consumable = purchasedItem.getIsConsumable();
        this.originalJson = purchasedItem.getJsonString();
        this.sku = purchasedItem.getItemId();
        this.purchaseDate = purchasedItem.getPurchaseDate();
        this.developerPayload = purchasedItem.getPassThroughParam();
        this.purchaseId = purchasedItem.getPurchaseId();
        this.orderId=purchasedItem.getPaymentId();
    }

    //samsung
    public IGGPaymentClientPurchase(OwnedProductVo purchasedItem) throws JSONException {
        // Same mapping as the PurchaseVo constructor, applied to an OwnedProductVo.
        this.itemType = purchasedItem.getType();
        this.consumable = purchasedItem.getIsConsumable();
        this.originalJson = purchasedItem.getJsonString();
        this.sku = purchasedItem.getItemId();
        this.purchaseDate = purchasedItem.getPurchaseDate();
        this.developerPayload = purchasedItem.getPassThroughParam();
        this.purchaseId = purchasedItem.getPurchaseId();
        this.orderId=purchasedItem.getPaymentId();
    }

    //huawei
    public IGGPaymentClientPurchase(String productType, BuyResultInfo buyInfo) {
        this.itemType = productType;
        // Exact, case-sensitive match: "inapp" gives true, while "subs" or null gives false.
        this.consumable = "inapp".equals(productType);
        this.originalJson = buyInfo.getInAppPurchaseData();
        this.signature = buyInfo.getInAppDataSignature();
        // If the purchase data is not valid JSON, the exception is logged and every field parsed
        // below stays null, 0 or false. The constructor still completes.
        try {
            JSONObject json = new JSONObject(this.originalJson);
            this.orderId = readString(json, "orderId");
            this.packageName = readString(json, "packageName");
            this.sku = readString(json, "productId");
            this.purchaseTime = readLong(json, "purchaseTime");
            this.developerPayload = readString(json, "developerPayload");
            this.token = readString(json, "purchaseToken");
            this.autoRenewing = readBoolean(json, "autoRenewing");
            // purchaseState becomes the state code, so a value of 2 here makes isPending true. A
            // missing key gives 0.
            this.state = readInt(json, "purchaseState");
        } catch (Exception exception) {
            LogUtils.e(TAG, "", exception);
        }
        // Runs after the try block, so acknowledged is false whether or not parsing succeeded.
        this.acknowledged = false;
    }

    //google play
    public IGGPaymentClientPurchase(String productType, com.android.billingclient.api.Purchase purchase) throws JSONException {
        // Takes state and acknowledgement straight from the billingclient Purchase. Along with the
        // copy constructor, this is where isPending and isAcknowledged can reflect the store.
        this.itemType = productType;
        this.originalJson = purchase.getOriginalJson();
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        this.developerPayload = purchase.getDeveloperPayload();
        this.token = purchase.getPurchaseToken();
        this.autoRenewing = purchase.isAutoRenewing();
        this.signature = purchase.getSignature();
        this.state = purchase.getPurchaseState();
        this.acknowledged = purchase.isAcknowledged();
    }

    /**
     * This reader and the three below log a missing or uncoercible key and return a default (0, 0,
     * false, empty string) instead of throwing, so one bad key does not abort parsing of the other
     * fields.
     */
    private long readLong(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (Exception exception) {
            LogUtils.e(TAG, "", exception);
            return 0L;
        }
    }

    private int readInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (Exception exception) {
            LogUtils.e(TAG, "", exception);
            return 0;
        }
    }

    private boolean readBoolean(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (Exception exception) {
            LogUtils.e(TAG, "", exception);
            return false;
        }
    }

    /**
     * Returns "" rather than null, so string fields parsed from valid purchase JSON are never
     * null.
     */
    private String readString(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (Exception exception) {
            LogUtils.e(TAG, "", exception);
            return "";
        }
    }

    /**
     * Rebuilds a util Purchase from itemType, originalJson and signature. Any failure is logged
     * and yields null, so callers must check the result.
     */
    public Purchase createIabHelperPurchase() {
        try {
            return new Purchase(this.itemType, this.originalJson, this.signature);
        } catch (Exception exception) {
            LogUtils.e(TAG, "createIabHelperPurchase!", exception);
            return null;
        }
    }

    // 2 = pending
    public boolean isPending() {
        // The util Purchase constructor fixes state at 1, so this is false for objects it builds.
        return this.state == 2;
    }

    public boolean isConsumable() {
        return this.consumable;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public int getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        // Shows only the type and raw JSON; toAllString gives every field.
        return "PurchaseInfo(type:" + this.itemType + "):" + this.originalJson;
    }

    /**
     * Every field, for the purchase event log.
     */
    public String toAllString() {
        return "IGGPaymentClientPurchase{itemType=" + itemType + ", orderId=" + orderId + ", packageName=" + packageName
                + ", sku=" + sku + ", purchaseTime=" + purchaseTime + ", developerPayload=" + developerPayload
                + ", token=" + token + ", autoRenewing=" + autoRenewing + ", signature=" + signature + ", state=" + state
                + ", acknowledged=" + acknowledged + ", purchaseId=" + purchaseId + ", purchaseDate=" + purchaseDate
                + ", consumable=" + consumable + ", originalJson=" + originalJson + "}";
    }
}
