package com.syvitia.sdk.compliance

import com.syvitia.sdk.compliance.bean.IGGComplianceRestrictions
import com.syvitia.sdk.compliance.bean.IGGComplianceStatus

/**
 * What a failed compliance check hands to the game: no verification required and no restrictions.
 */
class ComplianceDefaults private constructor() {

    object DefaultStateHolder {
        val instance = ComplianceDefaults()
    }

    fun defaultStatus(): IGGComplianceStatus {
        val status = IGGComplianceStatus()
        status.realNameVerficationMode = IGGComplianceStatus.RealnameMode.MODE_GRACEFULLY
        return status
    }

    fun defaultRestrictions(): IGGComplianceRestrictions = IGGComplianceRestrictions("")
}
