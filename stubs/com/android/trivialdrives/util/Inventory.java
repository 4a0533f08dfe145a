/*
 * Stand-in for the IabHelper sample's Inventory (com.android.trivialdrives.util, sample code that is
 * not published as a library): the purchases a query found.
 */
package com.android.trivialdrives.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {

    private final List<Purchase> purchases = new ArrayList<>();

    void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
