/*
 * Parses the payment server's purchase restriction check into three parts: flags for the single,
 * daily and monthly limits, the used quota and the remaining quota. createFromJson is the only
 * code shown that fills the fields. An instance made with the implicit constructor returns null
 * from all three getters. Parsing stops with a JSONException at the first missing or mistyped key,
 * so no partial result is returned.
 */
package com.syvitia.sdk.payment.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment server's answer to a purchase restriction (anti-addiction) check: which limits the
 * purchase would break, and how much of the daily and monthly quota is used and left.
 */
public class IGGAntiAddictionResult {

    /**
     * Each flag is true when the purchase would break that limit; the flags are written only by
     * createFromJson.
     */
    public static class Restriction {
        private boolean single;
        private boolean daily;
        private boolean monthly;

        public boolean isSingle() {
            return single;
        }

        public boolean isDaily() {
            return daily;
        }

        public boolean isMonthly() {
            return monthly;
        }
    }

    public static class Quota {
        private double daily;
        private double monthly;

        public double getDaily() {
            return daily;
        }

        public double getMonthly() {
            return monthly;
        }

        /**
         * Reads both amounts as doubles, so {"daily":50,"monthly":200} gives getDaily() 50.0 and
         * getMonthly() 200.0; a missing or non-numeric key throws.
         */
        private static Quota fromJson(JSONObject json) throws JSONException {
            Quota quota = new Quota();
            quota.daily = json.getDouble("daily");
            quota.monthly = json.getDouble("monthly");
            return quota;
        }
    }

    private Restriction restriction;
    private Quota usedQuota;
    private Quota remainingQuota;

    /**
     * Reads {"restriction":{"single","daily","monthly"},"used_quota":{"daily","monthly"},
     * "remaining_quota":{"daily","monthly"}}; every key is required.
     */
    public static IGGAntiAddictionResult createFromJson(JSONObject json) throws JSONException {
        // The restriction object is read before either quota, so a bad restriction block fails
        // before any quota is parsed.
        IGGAntiAddictionResult result = new IGGAntiAddictionResult();
        JSONObject restriction = json.getJSONObject("restriction");
        result.restriction = new Restriction();
        result.restriction.single = restriction.getBoolean("single");
        result.restriction.daily = restriction.getBoolean("daily");
        result.restriction.monthly = restriction.getBoolean("monthly");
        result.usedQuota = Quota.fromJson(json.getJSONObject("used_quota"));
        result.remainingQuota = Quota.fromJson(json.getJSONObject("remaining_quota"));
        return result;
    }

    public Restriction getRestriction() {
        return restriction;
    }

    public Quota getUsedQuota() {
        return usedQuota;
    }

    public Quota getRemainingQuota() {
        return remainingQuota;
    }
}
