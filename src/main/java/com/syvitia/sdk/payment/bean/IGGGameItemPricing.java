package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.utils.PriceTagUtils;

import org.json.JSONObject;

/**
 * IGGGameItemPricing class represents the pricing details of the a {@link IGGGameItem}.
 */
public class IGGGameItemPricing {

    protected int itemId;
    protected StandardPrice standardPrice;
    protected StandardPriceTag standardPriceTag;
    protected InStorePriceTag inStorePriceTag;
    protected InStorePrice inStorePrice;

    /**
     * Each step needs the one before it: the standard tag wraps standardPrice, and the in-store
     * tag takes the standard tag. inStorePrice stays null until createInStorePrice runs, so the
     * in-store tag starts with no in-store price.
     */
    public static IGGGameItemPricing create(int id, JSONObject unverifiedItem){
        IGGGameItemPricing pri = new IGGGameItemPricing();
        pri.itemId = id;
        pri.standardPrice = StandardPrice.create(id,unverifiedItem);
        pri.standardPriceTag = new StandardPriceTag(id,pri.standardPrice, PriceTagUtils.getPriceTagStyle());
        pri.inStorePriceTag = new InStorePriceTag(id,null,pri.standardPriceTag,PriceTagUtils.getPriceTagStyle());
        return pri;
    }

    /**
     * Replaces both the in-store price and its tag. The tag is rebuilt with the current price tag
     * style.
     */
    public void createInStorePrice(IGGPaymentClientSkuDetails details){
        inStorePrice = new InStorePrice(itemId,details);
        inStorePriceTag = new InStorePriceTag(itemId,inStorePrice,standardPriceTag,PriceTagUtils.getPriceTagStyle());
    }

    /**
     * False when no standard price exists.
     */
    public boolean isStandardPriceAvailable(final String currency) {
        return (standardPrice != null) && standardPrice.isAvailable(currency);
    }

    public boolean isInStorePriceAvailable() {
        return (inStorePrice != null) && inStorePrice.isAvailable();
    }

    /**
     * Get the standard price data.</br>
     * 获取标准定价信息（应用内统一定价）
     *
     * @return {@link IGGGameItemPrice}
     */
    public IGGGameItemPrice getStandardPrice(final String currency) {
        // This changes the currency on the shared standardPrice object, which the standard tag
        // also holds. Later callers see the last currency set.
        if (standardPrice != null) {
            standardPrice.setCurrency(currency);
        }
        return standardPrice;
    }

    /**
     * Get formatted standard price tag, like "$2.99" or "US$2.99".</br>
     * 获取标准定价货币符号(应用内统一定价)，如：￥2.99 或 USD$2.99</br>
     *
     * @return {@link IGGGameItemPriceTag}
     */
    public IGGGameItemPriceTag getStandardPriceTag(final String currency) {
        // The tag was built around this same standardPrice object, so the currency is set on that
        // object before the tag is returned.
        if (standardPrice != null) {
            standardPrice.setCurrency(currency);
        }
        return standardPriceTag;
    }

    /**
     * Get the in-store price data.</br>
     * 获取应用商店定价信息
     *
     * @return {@link IGGGameItemPrice}
     */
    public IGGGameItemPrice getInStorePrice() {
        return inStorePrice;
    }

    /**
     * Get formatted in-store price tag, like "$2.99" or "US$2.99".</br>
     * 获取应用商店价格货币符号，如：￥2.99 或 USD$2.99</br>
     *
     * @return {@link IGGGameItemPriceTag}
     */
    public IGGGameItemPriceTag getInStorePriceTag() {
        return inStorePriceTag;
    }
}
