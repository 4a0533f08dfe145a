/*
 * Entry point for agreement signing. It holds a compat proxy that supplies the game id, secret
 * key, access key and IGG id, and builds the service from that proxy. It creates the signing and
 * termination controllers on first use, and they share the same service and proxy. Status checks
 * and signing both go through the service. A per-game, per-user timestamp in the
 * signing_status.profile storage lets status requests within a day of the last confirmed signing
 * be answered without contacting the server.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.service.AgreementSigningService
import com.syvitia.sdk.agreementsigning.service.AgreementSigningServiceImpl
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.utils.factory.MiscFactory
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LocalStorage

/**
 * informType is passed unchanged to the signing controller, where it decides which inform call
 * reaches the server.
 */
class IGGAgreementSigning(val informType: String) {

    companion object {
        val SIGNING_STATUS_PROFILE = "signing_status.profile"
        val LAST_SIGNING_TIMESTAMP = "last_signing_timestamp"
        /**
         * The key combines game and user so each account on each game has its own timestamp: for
         * gameId 123 and iGGID 456 it is last_signing_timestamp_123_456, and a null proxy or null
         * field puts the text null in its place.
         */
        fun lastSigningTimestampKey(proxy: IGGAgreementSigningCompatProxy?): String =
                "${LAST_SIGNING_TIMESTAMP}_${proxy?.gameId}_${proxy?.iGGID}"
        val INFORM_TYPE_ASAP = "asap"
        val INFORM_TYPE_KINDLY = "kindly"
    }

    private var compatProxy: IGGAgreementSigningCompatProxy? = null
    private var service: AgreementSigningService? = null
    /**
     * Holds the result of the last server request for assigned agreements, stored even when that
     * request failed.
     */
    private var assignedAgreements: IGGAssignedAgreements? = null
    private var signingController: IGGAgreementSigningController? = null
    private var terminationController: IGGAgreementTerminationController? = null

    private val storage = LocalStorage(ModulesManager.getContext(), SIGNING_STATUS_PROFILE)

    /**
     * Starts with the default proxy; the ?: "" fallbacks keep null from reaching service
     * construction.
     */
    init {
        compatProxy = IGGAgreementSigningDefaultCompatProxy()
        service = MiscFactory.getAgreementSigningService(compatProxy?.gameId ?: "", compatProxy?.secretKey ?: "")
    }

    /**
     * Replaces both proxy and service, then updates any controllers that already exist;
     * controllers created later pick up these fields in signing() and termination().
     */
    fun setCompatProxy(proxy: IGGAgreementSigningCompatProxy) {
        this.compatProxy = proxy
        this.service = AgreementSigningServiceImpl(proxy.gameId!!, proxy.secretKey!!)
        signingController?.setAgreementSigningService(service!!)
        signingController?.setAgreementSigningCompatProxy(proxy)
        terminationController?.setAgreementSigningService(service!!)
        terminationController?.setAgreementSigningCompatProxy(proxy)
    }

    fun requestAssignedAgreements(listener: IGGAssignedAgreementsRequestListener) {
        // The request is sent when nothing is cached, or when the cached agreements list is null
        // or empty, because isEmpty() != false is true for both; otherwise the cached object is
        // returned with no error.
        if (assignedAgreements == null || assignedAgreements?.agreements?.isEmpty() != false) {
            service!!.requestAssignedAgreementsForSetting(object : IGGAssignedAgreementsRequestListener {
                override fun onResponse(e: IGGException, iggAssignedAgreements: IGGAssignedAgreements?) {
                    this@IGGAgreementSigning.assignedAgreements = iggAssignedAgreements
                    listener.onResponse(e, iggAssignedAgreements)
                }
            })
        } else {
            listener.onResponse(IGGException.noneException(), assignedAgreements)
        }
    }

    fun requestStatus(listener: IGGStatusRequestListener) {
        val now = System.currentTimeMillis()
        val lastSigningTimestamp = storage.readLong(lastSigningTimestampKey(compatProxy))
        // Within a day of the stored timestamp no request is made
        if (now - lastSigningTimestamp <= 86400000) {
            // Answers with status value 3 and no error without contacting the server; 86400000 ms
            // is 24 hours.
            IGGAgreementSigningStatus().apply {
                iggAgreementSigningStatusValue = 3
            }.let { listener.onResponse(IGGException.noneException(), it) }
            return
        }

        service!!.requestStatus(compatProxy?.accessKey, object : IGGStatusRequestListener {
            override fun onResponse(e: IGGException, iggAgreementSigningStatus: IGGAgreementSigningStatus?) {
                // Only a successful response with value 1 refreshes the timestamp, which starts a
                // new 24-hour window in which later calls return value 3 locally.
                if (e.isNone && iggAgreementSigningStatus?.iggAgreementSigningStatusValue == 1) {
                    storage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis())
                }
                listener.onResponse(e, iggAgreementSigningStatus)
            }
        })
    }

    fun sign(file: IGGAgreementSigningFile, listener: IGGSigningListener) {
        // When file.agreements is null, run is skipped and no request is sent.
        file.agreements?.run {
            service!!.sign(compatProxy?.accessKey, this, object : IGGSigningListener {
                override fun onSigned(e: IGGException) {
                    if (e.isNone) {
                        // A successful signing stamps the current time, so requestStatus within
                        // the next day skips the server.
                        storage.writeLong(lastSigningTimestampKey(compatProxy), System.currentTimeMillis())
                    }
                    listener.onSigned(e)
                }
            })
        }
    }

    /**
     * Created once and then reused; it needs service and compatProxy to be non-null, which init
     * provides.
     */
    fun signing(): IGGAgreementSigningController {
        if (signingController == null) {
            signingController = IGGAgreementSigningController(informType)
            signingController!!.setAgreementSigningService(service!!)
            signingController!!.setAgreementSigningCompatProxy(compatProxy!!)
        }
        return signingController!!
    }

    fun termination(): IGGAgreementTerminationController {
        if (terminationController == null) {
            terminationController = IGGAgreementTerminationController()
            terminationController!!.setAgreementSigningService(service!!)
            terminationController!!.setAgreementSigningCompatProxy(compatProxy!!)
        }
        return terminationController!!
    }
}
