package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.io.Serializable;
import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGGGameItemPurchase class represents the purchase related information of the a {@link IGGGameItem}.
 */
/**
 * IGGGameItemPurchase类用于表示{@link IGGGameItem}的与购买相关的信息。
 */
@Deprecated
public class IGGGameItemPurchase implements Serializable {

    public static final String TAG = "IGGGameItemPurchase";

    @Deprecated
    private double USDPrice;
    @Deprecated
    private IGGCurrency.Currency currency;
    @Deprecated
    private String priceRawConfig;
    @Deprecated
    private String memo;
    @Deprecated
    private String thirdPlatformCurrencyPrice;
    @Deprecated
    private String thirdPlatformPriceCurrencyCode;
    @Deprecated
    private String thirdPlatformOriginalCurrencyPrice;
    @Deprecated
    private long googlePlayPriceAmountMicros;

    /**
     * Returns null when priceRawConfig is empty, when the currency key is absent or JSON null, or
     * when the config is not valid JSON. The parse error is logged, not thrown. For example, a
     * config of {"USD":2.99} looked up with "USD" gives 2.99.
     */
    @Deprecated
    private Double lookUpCurrencyPrice(String currencyCode) {
        LogUtils.i(TAG, "lookUpCurrencyPrice for " + currencyCode);
        try {
            if (TextUtils.isEmpty(priceRawConfig)) {
                LogUtils.d(TAG, "priceRawConfig is null.");
                return null;
            }
            JSONObject priceMap = new JSONObject(this.priceRawConfig);
            if (!(priceMap.isNull(currencyCode))) {
                return priceMap.getDouble(currencyCode);
            }
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return null;
    }

    @Deprecated
    public static synchronized IGGGameItemPurchase createFromJSON(JSONObject unverifiedItem)
            throws JSONException {
        IGGGameItemPurchase itemPurchase = new IGGGameItemPurchase();

        // An absent config becomes "" instead of null, so a lookup returns null rather than
        // failing to parse.
        if (!unverifiedItem.isNull("pcc_price_cfg")) {
            itemPurchase.priceRawConfig = unverifiedItem.getString("pcc_price_cfg");
        } else {
            itemPurchase.priceRawConfig = "";
        }
        // "pcc_memo" is required here. createFromJsonV2 never sets memo, so V2 items return null
        // from getMemo.
        itemPurchase.memo = unverifiedItem.getString("pcc_memo");
        if (!unverifiedItem.isNull("pcc_price_usd")) {
            // The value is read as text and then parsed. Non-numeric text throws
            // NumberFormatException. An absent value gives 0.0.
            itemPurchase.USDPrice = Double.parseDouble(unverifiedItem.getString("pcc_price_usd"));
        } else {
            itemPurchase.USDPrice = 0.0;
        }
        itemPurchase.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);

        return itemPurchase;
    }

    /**
     * Reads the same data from the V2 keys, without a memo. The third-platform fields and the
     * micros price are never set by either factory; only the setters fill them.
     */
    public static synchronized IGGGameItemPurchase createFromJsonV2(JSONObject unverifiedItem)
            throws JSONException {
        IGGGameItemPurchase itemPurchase = new IGGGameItemPurchase();
        if (!unverifiedItem.isNull("price_cfg")) {
            itemPurchase.priceRawConfig = unverifiedItem.getString("price_cfg");
        } else {
            itemPurchase.priceRawConfig = "";
        }
        if (!unverifiedItem.isNull("price_usd")) {
            itemPurchase.USDPrice = Double.parseDouble(unverifiedItem.getString("price_usd"));
        } else {
            itemPurchase.USDPrice = 0.0;
        }
        itemPurchase.currency = IGGCurrency.detectByCountry(IGGCurrency.Currency.USD);
        return itemPurchase;
    }

    /**
     * Get online system suggested currency for payment.</br>
     * 在线系统返回的推荐支付货币类型
     *
     * @return Currency
     */
    @Deprecated
    public IGGCurrency.Currency getCurrency() {
        return currency;
    }

    /**
     * Get a human-readable display name of the suggested currency of this item.</br>
     * 推荐货币名称的人类可读的显示名称。
     *
     * @return String
     */
    @Deprecated
    public String getCurrencyDisplay() {
        return IGGCurrency.getDisplayName(this.currency);
    }

    /**
     * Get the formatted price of this item.</br>
     * 格式化后的价格(跟推荐货币类型对应)。
     *
     * @return String
     * @throws Exception
     */
    @Deprecated
    public String getFormattedPrice() throws Exception {
        // Uses the default locale's grouping and decimal marks. In a US locale, 1234.5 formats as
        // "1,234.5". Throws when the config has no price for this currency.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        return formatter.format(getPriceByCurrency(this.currency));
    }

    /**
     * Get the price info for Google Play Android In-App Product model
     *
     * @return google Play in app product price info
     */
    @Deprecated
    public long getGooglePlayPriceAmountMicros() {
        // A price in micros, so 2.99 is 2990000. Stays 0 unless the setter is called.
        return googlePlayPriceAmountMicros;
    }

    /**
     * Get the memo of the item.</br>
     * 物品描述
     *
     * @return String
     */
    @Deprecated
    public synchronized String getMemo() {
        return memo;
    }

    /**
     * Get the price of this item in the suggested currency.</br>
     * 物品在推荐货币中的价格。
     *
     * @return double
     * @throws Exception
     */
    @Deprecated
    public double getPrice() throws Exception {
        return getPriceByCurrency(this.currency);
    }

    /**
     * Get the price of this item in the specified currency.</br>
     * 物品指定货币中的价格。
     *
     * @param currency
     * @return double
     * @throws Exception
     */
    @Deprecated
    public double getPriceByCurrency(final IGGCurrency.Currency currency) throws Exception {
        // currency must be non-null. A missing price is reported as an Exception rather than as 0.
        Double price = lookUpCurrencyPrice(currency.name());
        if (price == null) {
            throw new Exception(String.format("The price of %s is not found",currency.name()));
        }

        return price;
    }

    @Deprecated
    public double getUSDPrice() {
        return USDPrice;
    }

    @Deprecated
    public String getPriceRawConfig() {
        return priceRawConfig;
    }

    /**
     * Get the formatted third-party platform item price.
     * 获取第3方平台SKU价格的String格式的value
     *
     * @return formatted SKU price String value
     */
    @Deprecated
    public synchronized String getThirdPlatformCurrencyPrice() {
        return thirdPlatformCurrencyPrice;
    }

    /**
     * Get the ISO 4217 currency code for the third-party platform item price.
     * 获取第3方平台SKU的ISO 4217 货币代码
     *
     * @return ISO 4217 currency code for the SKU price
     */
    @Deprecated
    public String getThirdPlatformPriceCurrencyCode() {
        return thirdPlatformPriceCurrencyCode;

    }

    /**
     * Get the unformatted third-party platform item price.
     * 获取第3方平台SKU未经过格式化的价格
     *
     * @return unformatted SKU price
     */
    @Deprecated
    public String getThirdPlatformOriginalCurrencyPrice() {
        return thirdPlatformOriginalCurrencyPrice;
    }

    @Deprecated
    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }

    @Deprecated
    public void setGooglePlayPriceAmountMicros(long amountMicros) {
        googlePlayPriceAmountMicros = amountMicros;
    }

    @Deprecated
    public synchronized void setThirdPlatformCurrencyPrice(String price) {
        thirdPlatformCurrencyPrice = price;
    }

    @Deprecated
    public void setThirdPlatformOriginalCurrencyPrice(String price) {
        thirdPlatformOriginalCurrencyPrice = price;
    }

    @Deprecated
    public void setThirdPlatformPriceCurrencyCode(String currencyCode) {
        thirdPlatformPriceCurrencyCode = currencyCode;
    }
}
