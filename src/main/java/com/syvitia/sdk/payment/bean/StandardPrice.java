/*
 * Gives a game item's price from a currency-to-amount table parsed from the "price_cfg" object of
 * server JSON. create builds the table; the selected currency (USD unless changed) then picks the
 * amount, and -1 signals that no usable price exists. isAvailable(String) changes the selected
 * currency as a side effect, so later getAmount and getCurrency calls use the new currency.
 */
package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardPrice implements IGGGameItemPrice {

    private static final String TAG = "StandardPrice";
    protected static final String DEFAULT_CURRENCY = "USD";
    protected int itemId;
    protected Map<String, Double> currencyToPriceMap = new HashMap<>();
    protected String currency = DEFAULT_CURRENCY;

    /**
     * Returns an instance with an empty table when price_cfg is absent, JSON null or has no keys,
     * and returns null when any entry is not a number. For example,
     * {"price_cfg":{"USD":0.99,"EUR":0.89}} maps USD to 0.99 and EUR to 0.89.
     */
    public synchronized static StandardPrice create(int itemId, JSONObject json) {
        try {
            StandardPrice standardPrice = new StandardPrice();
            standardPrice.itemId = itemId;
            if (!json.isNull("price_cfg")) {
                json = json.getJSONObject("price_cfg");

                Map<String, Double> tmp = new HashMap<>();
                JSONArray names = json.names();
                if (names != null) {
                    for (int i = 0; i < names.length(); i++) {
                        String key = (String) names.get(i);
                        double value = json.getDouble(key);
                        tmp.put(key, value);
                    }
                    standardPrice.setCurrencyToPriceMap(tmp);
                } else {
                    LogUtils.e(TAG, itemId + " not found any price in price_cfg.");
                }
            } else {
                LogUtils.e(TAG, itemId + " response data error. not found price_cfg.");
            }

            return standardPrice;
        } catch (JSONException e) {
            LogUtils.e(TAG, "itemId:" + itemId, e);
            return null;
        }
    }

    /**
     * Returns -1 when the selected currency has no entry or a null entry. For example, selecting
     * "EUR" when the table has only a USD entry gives -1.
     */
    public double getAmount() {
        if (!this.currencyToPriceMap.containsKey(this.currency)) {
            LogUtils.e(TAG, itemId + " Not found " + this.currency + " price in Standard price.Please config it in platform.");
            return -1.d;
        }
        Double price = this.currencyToPriceMap.get(this.currency);
        if (price == null)
            return -1.d;
        return price;
    }

    public String getCurrency() {
        return this.currency;
    }

    public Map<String, Double> getCurrencyToPriceMap() {
        return this.currencyToPriceMap;
    }

    public int getItemId() {
        return itemId;
    }

    public double getOriginalAmount() {
        return this.getAmount();
    }

    public boolean isAvailable() {
        return this.getAmount() != -1.d;
    }

    /**
     * Sets the selected currency before checking, so the choice persists after the call.
     */
    public boolean isAvailable(String currencyStr) {
        setCurrency(currencyStr);
        return this.getAmount() != -1.d;
    }

    public void setCurrency(String currencyStr) {
        // Null or empty input resets the selection to USD.
        if (TextUtils.isEmpty(currencyStr)) {
            this.currency = DEFAULT_CURRENCY;
        } else {
            this.currency = currencyStr;
        }
    }

    public void setCurrencyToPriceMap(Map<String, Double> map) {
        // Keeps the given map itself rather than a copy, so later changes to it show up in
        // getAmount.
        this.currencyToPriceMap = map;
    }
}
