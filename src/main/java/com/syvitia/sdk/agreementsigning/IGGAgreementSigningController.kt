/*
 * Decides, for one configured inform type, whether a status check goes to the server. A call whose
 * inform type equals the configured one runs the same one-day cached status check as
 * IGGAgreementSigning; any other call gets value 4 at once. The service and proxy must be set
 * through the setters before any inform call, because requestStatus dereferences the service with
 * !!.
 */
package com.syvitia.sdk.agreementsigning

import android.text.TextUtils
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LocalStorage

class IGGAgreementSigningController(val informType: String) {

    private var service: AgreementSigningService? = null
    private var compatProxy: IGGAgreementSigningCompatProxy? = null
    private val storage = LocalStorage(ModulesManager.getContext(), IGGAgreementSigning.SIGNING_STATUS_PROFILE)

    /**
     * Example: with informType "asap", informAsap reaches requestStatus, while informKindly
     * answers value 4 with no error and no request.
     */
    private fun informWithType(inform: String, listener: IGGStatusRequestListener) {
        if (matchesInformType(inform)) {
            requestStatus(listener)
        } else {
            val status = IGGAgreementSigningStatus().apply {
                iggAgreementSigningStatusValue = 4
            }
            listener.onResponse(IGGException.noneException(), status)
        }
    }

    private fun matchesInformType(inform: String): Boolean {
        // TextUtils.equals treats two nulls as equal and otherwise compares case-sensitively.
        return TextUtils.equals(inform, this.informType)
    }

    private fun requestStatus(listener: IGGStatusRequestListener) {
        val now = System.currentTimeMillis()
        // Reads the same timestamp that IGGAgreementSigning and the termination controller write,
        // since all of them use the same profile and key.
        val lastSigningTimestamp = storage.readLong(IGGAgreementSigning.lastSigningTimestampKey(compatProxy))
        // Within a day of the stored timestamp no request is made
        if (now - lastSigningTimestamp <= 86400000) {
            IGGAgreementSigningStatus().apply {
                iggAgreementSigningStatusValue = 3
            }.let { listener.onResponse(IGGException.noneException(), it) }
            return
        }
        service!!.requestStatus(compatProxy?.accessKey,
                object : IGGStatusRequestListener {
                    override fun onResponse(e: IGGException, iggAgreementSigningStatus: IGGAgreementSigningStatus?) {
                        // Only a successful response with value 1 refreshes the shared timestamp.
                        if (e.isNone && iggAgreementSigningStatus?.iggAgreementSigningStatusValue == 1) {
                            storage.writeLong(IGGAgreementSigning.lastSigningTimestampKey(compatProxy), System.currentTimeMillis())
                        }
                        listener.onResponse(e, iggAgreementSigningStatus)
                    }
                })
    }

    fun informAsap(listener: IGGStatusRequestListener) {
        informWithType(IGGAgreementSigning.INFORM_TYPE_ASAP, listener)
    }

    fun informKindly(listener: IGGStatusRequestListener) {
        informWithType(IGGAgreementSigning.INFORM_TYPE_KINDLY, listener)
    }

    /**
     * Lets callers pass any inform string, which is compared exactly against informType.
     */
    fun informMatches(inform: String, listener: IGGStatusRequestListener) {
        informWithType(inform, listener)
    }

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.compatProxy = proxy
    }

    fun setAgreementSigningService(service: AgreementSigningService) {
        this.service = service
    }
}
