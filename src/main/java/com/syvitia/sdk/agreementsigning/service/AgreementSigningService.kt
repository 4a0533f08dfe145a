package com.syvitia.sdk.agreementsigning.service

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener

interface AgreementSigningService {
    /** The game's agreements shown in its settings page. */
    fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener)

    /** Whether the player has signed the current versions (value 1) or has some to sign (value 2, with the file). */
    fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener)

    fun sign(accessKey: String?, agreements: MutableList<IGGAgreement>, listener: IGGSigningListener)

    /** The game's agreements that a player signs, and so can terminate. */
    fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener)

    fun terminate(accessKey: String, listener: IGGTerminateRequestListener)
}
