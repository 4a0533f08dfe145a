/*
 * Groups the optional time, duration and purchase restrictions with an advance-notice string. Each
 * restriction starts null and is only replaced whole through its setter, so callers must
 * null-check what the getters return.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction

class IGGComplianceRestrictions(advanceNotice: String) {
    private var timeRestriction: IGGComplianceTimeRestriction? = null
    private var durationRestriction: IGGComplianceDurationRestriction? = null
    private var purchaseRestriction: IGGPurchaseRestriction? = null
    /**
     * Only the constructor sets this; outside code reads it through advanceNotice().
     */
    protected var advanceNotice: String = advanceNotice

    fun advanceNotice(): String {
        return advanceNotice
    }

    fun setDuration(duration: IGGComplianceDurationRestriction?) {
        durationRestriction = duration
    }

    fun getDuration(): IGGComplianceDurationRestriction? {
        return durationRestriction
    }

    fun setPurchase(restriction: IGGPurchaseRestriction?) {
        purchaseRestriction = restriction
    }

    fun getPurchase(): IGGPurchaseRestriction? {
        return purchaseRestriction
    }


    fun setTime(restriction: IGGComplianceTimeRestriction?) {
        timeRestriction = restriction
    }

    fun getTime(): IGGComplianceTimeRestriction?{
        return timeRestriction
    }
}
