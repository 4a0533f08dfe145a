/*
 * Delivers the player's signing status; the status is null when an error occurred.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.error.IGGException

interface IGGStatusRequestListener {
    fun onResponse(e: IGGException, iggAgreementSigningStatus: IGGAgreementSigningStatus?)
}
