/*
 * Delivers the agreements a player can terminate; the list is null whenever an error occurred.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.error.IGGException

interface IGGAssignedAgreementsRequestForTerminationListener {
    fun onResponse(e: IGGException, agreements: List<IGGAgreement>?)
}
