/*
 * Stand-in only, not part of Google Play Billing: the Play Store that the BillingClient and IabHelper
 * stand-ins talk to, held in memory for this process. It lists the products added to it, keeps the
 * purchases a player owns until they are consumed, and signs each receipt with a key of its own
 * (SHA1withRSA, as the store does; publicKey() gives the Base64 X.509 key to check them with).
 *
 * A purchase flow answers unpaid: the player cancels. Only test code may set `paid`, then a flow
 * buys the product as the store would. `skuQueries` keeps the product ids of each listing query, in
 * order, for tests to read.
 */
package com.android.billingclient.api;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayStoreStandIn {

    /** Whether a purchase flow ends paid. False: the player cancels. Set only from test code. */
    public static volatile boolean paid = false;

    /** The product ids of each listing query (BillingClient.querySkuDetailsAsync), in order. */
    public static final List<List<String>> skuQueries = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Owned purchases by token: {type, json}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static KeyPair keyPair;

    private PlayStoreStandIn() {
    }

    /**
     * Lists a product in the store, e.g. ("101", "inapp", 990000, "USD", "Gems").
     */
    public static synchronized void addProduct(String sku, String type, long priceAmountMicros, String currencyCode,
                                               String title) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        JSONObject json = new JSONObject();
        try {
            json.put("productId", sku).put("type", type).put("price", format.format(priceAmountMicros / 1e6))
                    .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currencyCode)
                    .put("title", title).put("description", title);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        products.put(sku, json);
    }

    /**
     * The listings of the given products of one type, as JSON texts.
     */
    public static synchronized List<String> productsOf(String type, List<String> skus) {
        skuQueries.add(new ArrayList<>(skus));
        List<String> found = new ArrayList<>();
        for (String sku : skus) {
            JSONObject json = products.get(sku);
            if (json != null && type.equals(json.optString("type"))) {
                found.add(json.toString());
            }
        }
        return found;
    }

    public static synchronized String typeOf(String sku) {
        JSONObject json = products.get(sku);
        return json == null ? null : json.optString("type");
    }

    /**
     * Records a paid purchase of a listed product for the player (as the store does once the player
     * has paid) and returns its token. A product still owned (not consumed, or a subscription)
     * cannot be bought again: null.
     */
    public static synchronized String buy(String packageName, String sku, String obfuscatedAccountId,
                                          String obfuscatedProfileId) {
        String type = typeOf(sku);
        if (type == null || ownedToken(sku) != null) {
            return null;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + token.substring(0, 4) + "-" + token.substring(4, 8) + "-" + token.substring(8, 12))
                    .put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("purchaseToken", token).put("autoRenewing", "subs".equals(type))
                    .put("acknowledged", false);
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        owned.put(token, new String[]{type, json.toString()});
        return token;
    }

    public static synchronized String ownedToken(String sku) {
        for (Map.Entry<String, String[]> entry : owned.entrySet()) {
            if (sku.equals(skuOf(entry.getValue()[1]))) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * The owned purchases of one type as {json, signature} pairs.
     */
    public static synchronized List<String[]> ownedOf(String type) {
        List<String[]> receipts = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            if (type.equals(purchase[0])) {
                receipts.add(new String[]{purchase[1], sign(purchase[1])});
            }
        }
        return receipts;
    }

    /**
     * Ends the ownership of an in-app purchase; false when the token is no owned in-app purchase.
     */
    public static synchronized boolean consume(String token) {
        String[] purchase = owned.get(token);
        if (purchase == null || !"inapp".equals(purchase[0])) {
            return false;
        }
        owned.remove(token);
        return true;
    }

    public static synchronized boolean acknowledge(String token) {
        String[] purchase = owned.get(token);
        if (purchase == null) {
            return false;
        }
        try {
            purchase[1] = new JSONObject(purchase[1]).put("acknowledged", true).toString();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    public static synchronized String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keyPair().getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized String publicKey() {
        return Base64.encodeToString(keyPair().getPublic().getEncoded(), Base64.NO_WRAP);
    }

    /**
     * Empties the store (products, purchases, queries) and makes flows unpaid again.
     */
    public static synchronized void reset() {
        paid = false;
        skuQueries.clear();
        products.clear();
        owned.clear();
    }

    private static String skuOf(String json) {
        try {
            return new JSONObject(json).optString("productId");
        } catch (JSONException e) {
            return null;
        }
    }

    private static KeyPair keyPair() {
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }
}
