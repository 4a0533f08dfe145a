package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

public class IGGPurchaseRestriction implements Serializable {
    /**
     * These are sentinel values for single, daily and monthly. -1 marks purchase as disabled and 0
     * marks no limit. A new instance starts unlimited.
     */
    public static final double DISABLE = -1.d;
    public static final double UNLIMITED = 0d;

    /**
     * No restrictions,set to : {@link #UNLIMITED}
     */
    private double single = UNLIMITED;
    /**
     * No restrictions,set to : {@link #UNLIMITED}
     */
    private double daily = UNLIMITED;
    /**
     * No restrictions,set to : {@link #UNLIMITED}
     */
    private double monthly = UNLIMITED;
    /**
     * Has {usedQuota} keyword,maybe need replace it with quota info.
     */
    private IGGPurchaseRestrictionText text;

    /**
     * Purchase should be disable, set to : {@link #DISABLE}
     */
    public double getDaily() {
        return daily;
    }

    /**
     * Purchase should be disable, set to : {@link #DISABLE}
     */
    public double getMonthly() {
        return monthly;
    }

    /**
     * Purchase should be disable, set to : {@link #DISABLE}
     */
    public double getSingle() {
        return single;
    }

    /**
     * <p>HasText may contain "{usedQuota}" replace keyword, if so. When you display, you need to replace it.</p>
     * <p>{@link IGGPurchaseRestrictionText#restrciedOf(double)}:{usedQuota}</p>
     */
    public IGGPurchaseRestrictionText getText() {
        return text;
    }

    public void setDaily(double daily) {
        this.daily = daily;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public void setText(IGGPurchaseRestrictionText text) {
        this.text = text;
    }
}
