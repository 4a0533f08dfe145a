/*
 * Works with signed agreements: it lists them and terminates them, and a successful termination
 * writes 0 to the shared last-signing timestamp. Both calls need the service to be set first, and
 * terminate also needs a proxy with an access key.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LocalStorage

class IGGAgreementTerminationController {

    private var service: AgreementSigningService? = null
    private var compatProxy: IGGAgreementSigningCompatProxy? = null

    private val storage = LocalStorage(ModulesManager.getContext(), IGGAgreementSigning.SIGNING_STATUS_PROFILE)

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        // Forwards the service result unchanged, with no caching and no storage write.
        service!!.requestAssignedAgreementsForSigned(object : IGGAssignedAgreementsRequestForTerminationListener {
            override fun onResponse(e: IGGException, agreements: List<IGGAgreement>?) {
                listener.onResponse(e, agreements)
            }
        })
    }

    fun terminate(listener: IGGTerminateRequestListener) {
        // The !! throws when compatProxy or its accessKey is null, before any request is sent.
        service!!.terminate(compatProxy?.accessKey!!, object : IGGTerminateRequestListener {
            override fun onResponse(e: IGGException) {
                if (e.isNone) {
                    // Writing 0 makes the current time minus the timestamp exceed a day, so the
                    // next status check goes to the server instead of returning value 3.
                    storage.writeLong(IGGAgreementSigning.lastSigningTimestampKey(compatProxy), 0)
                }
                listener.onResponse(e)
            }
        })
    }

    fun setAgreementSigningCompatProxy(proxy: IGGAgreementSigningCompatProxy?) {
        this.compatProxy = proxy
    }

    fun setAgreementSigningService(service: AgreementSigningService) {
        this.service = service
    }
}
