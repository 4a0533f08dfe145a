/*
 * Deprecated serializable holder for an anti-addiction on/off flag and a float period cost quota.
 * Both are plain getter/setter fields that default to false and 0.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

/**
 *@deprecated
 */
@Deprecated
public class IGGPaymentPurchaseRestriction implements Serializable {
    private boolean antiAddictionEnable;
    private float antiAddictionPeriodCostQuota;

    public float getAntiAddictionPeriodCostQuota() {
        return this.antiAddictionPeriodCostQuota;
    }

    public boolean isAntiAddictionEnable() {
        return this.antiAddictionEnable;
    }

    public void setAntiAddictionEnable(boolean antiAddictionEnable) {
        this.antiAddictionEnable = antiAddictionEnable;
    }

    public void setAntiAddictionPeriodCostQuota(float antiAddictionPeriodCostQuota) {
        this.antiAddictionPeriodCostQuota = antiAddictionPeriodCostQuota;
    }
}
