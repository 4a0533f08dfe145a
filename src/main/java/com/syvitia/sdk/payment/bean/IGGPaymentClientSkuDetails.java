/*
 * Normalizes product listings from the store billing libraries into one set of display and price
 * fields, read by InStorePrice and InStorePriceTag. Each constructor maps one source type. Only
 * the billingclient SkuDetails constructor reads a separate original price; the others copy price
 * into originalPrice or leave the original price unset. Missing source fields stay null or 0: the
 * SkuDetail path sets no title or json, and the ProductVo path sets no micros amounts, which
 * InStorePrice then reports as 0.
 */
package com.syvitia.sdk.payment.bean;

import com.android.trivialdrives.util.SkuDetails;
import com.huawei.hms.support.api.entity.iap.SkuDetail;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import org.json.JSONException;

public class IGGPaymentClientSkuDetails {
    private String itemType;
    private String sku;
    /**
     * Product type. The SkuDetail path derives it from priceType, and the ProductVo path uses
     * getType for both this and itemType.
     */
    private String type;
    private String price;
    /**
     * Price in millionths of the currency unit. For example, 1990000 becomes 1.99 after
     * InStorePrice divides by 1E06.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String originalPrice;
    private long originalPriceAmountMicros;
    private String title;
    private String description;
    /**
     * Raw source JSON, used only by toString.
     */
    private String json;

    //google
    public IGGPaymentClientSkuDetails(SkuDetails skuDetails) {
        this.itemType=skuDetails.getItemType();
        this.sku = skuDetails.getSku();
        this.type = skuDetails.getType();

        this.price = skuDetails.getPrice();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        // No separate original price is read on this path, so the original equals the current
        // price and InStorePriceTag.isDiscounted returns false.
        this.originalPrice = skuDetails.getPrice();
        this.originalPriceAmountMicros = skuDetails.getPriceAmountMicros();

        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        this.json = skuDetails.getJson();
    }

    //google play
    public IGGPaymentClientSkuDetails(String itemType,com.android.billingclient.api.SkuDetails skuDetails) throws JSONException {
        this.itemType=itemType;
        this.sku = skuDetails.getSku();
        this.type = skuDetails.getType();

        this.price = skuDetails.getPrice();
        this.priceAmountMicros = skuDetails.getPriceAmountMicros();
        this.priceCurrencyCode = skuDetails.getPriceCurrencyCode();
        this.originalPrice = skuDetails.getOriginalPrice();
        this.originalPriceAmountMicros = skuDetails.getOriginalPriceAmountMicros();

        this.title = skuDetails.getTitle();
        this.description = skuDetails.getDescription();
        this.json = skuDetails.getOriginalJson();
    }

    //huawei
    public IGGPaymentClientSkuDetails(String itemType,SkuDetail skuDetails) {
        this.itemType=itemType;
        this.sku = skuDetails.productId;
        // A priceType of 0 maps to "inapp"; any other value maps to "subs".
        this.type = skuDetails.priceType == 0 ? "inapp" : "subs";

        this.price = skuDetails.price;
        this.priceAmountMicros = skuDetails.microsPrice;
        this.priceCurrencyCode = skuDetails.currency;
        this.originalPrice = skuDetails.price;
        this.originalPriceAmountMicros = skuDetails.microsPrice;

        this.description = skuDetails.productDesc;
    }

    //samsung
    public IGGPaymentClientSkuDetails(ProductVo skuDetails) {
        this.itemType = skuDetails.getType();
        this.sku = skuDetails.getItemId();
        this.type = skuDetails.getType();

        // Only the formatted price string is kept; both micros fields stay 0.
        this.price = skuDetails.getItemPriceString();
        this.priceCurrencyCode = skuDetails.getCurrencyCode();

        this.title = skuDetails.getItemName();
        this.description = skuDetails.getItemDesc();
        this.json = skuDetails.getJsonString();
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public long getOriginalPriceAmountMicros() {
        return originalPriceAmountMicros;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
