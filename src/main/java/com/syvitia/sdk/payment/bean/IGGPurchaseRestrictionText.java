/*
 * Holds restriction message text in which a {usedQuota} placeholder may be filled in.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

public class IGGPurchaseRestrictionText implements Serializable {
    private String restrcied = "";

    public IGGPurchaseRestrictionText(String restrcied) {
        this.restrcied = restrcied;
    }

    public String restrcied() {
        return restrcied;
    }

    public String restrciedOf(double usedQuote) {
        if (this.restrcied == null)
            return "";
        // Inserts the double's string form, so 10 becomes "10.0" and 12.5 becomes "12.5".
        return this.restrcied.replace("{usedQuota}", "" + usedQuote);
    }
}
