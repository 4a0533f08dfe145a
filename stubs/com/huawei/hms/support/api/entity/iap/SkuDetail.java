/*
 * Stand-in for Huawei HMS IAP's SkuDetail (not served as a jar): a product listing, public fields as
 * the library has them.
 */
package com.huawei.hms.support.api.entity.iap;

public class SkuDetail {
    public String productId;
    public int priceType;
    public String price;
    public long microsPrice;
    public String currency;
    public String productDesc;
}
