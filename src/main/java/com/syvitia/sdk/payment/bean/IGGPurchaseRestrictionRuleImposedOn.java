/*
 * Plain holder for one purchase restriction rule: its currency, rule type, and quota, used quota
 * and remaining quota as doubles. Each value is set separately, and nothing here derives
 * remainingQuota from the others. The used amount is accessed through getUsedQuote and
 * setUsedQuote.
 */
package com.syvitia.sdk.payment.bean;

public class IGGPurchaseRestrictionRuleImposedOn {
    private IGGCurrency.Currency currency;
    private double quota;
    private double usedQuota;
    private double remainingQuota;
    private IGGPurchaseRestrictionRuleType ruleType;

    public IGGCurrency.Currency getCurrency() {
        return currency;
    }

    public double getQuota() {
        return quota;
    }

    public double getRemainingQuota() {
        return remainingQuota;
    }

    public IGGPurchaseRestrictionRuleType getRuleType() {
        return ruleType;
    }

    public double getUsedQuote() {
        return usedQuota;
    }

    public void setCurrency(IGGCurrency.Currency currency) {
        this.currency = currency;
    }

    public void setQuota(double quota) {
        this.quota = quota;
    }

    public void setRemainingQuota(double remainingQuota) {
        this.remainingQuota = remainingQuota;
    }

    public void setRuleType(IGGPurchaseRestrictionRuleType ruleType) {
        this.ruleType = ruleType;
    }

    public void setUsedQuote(double usedQuota) {
        this.usedQuota = usedQuota;
    }
}
