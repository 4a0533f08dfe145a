/*
 * Delivers the assigned agreements for the settings page; the value is null when the request
 * failed.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestListener {
    fun onResponse(e: IGGException, iggAssignedAgreements: IGGAssignedAgreements?)
}
