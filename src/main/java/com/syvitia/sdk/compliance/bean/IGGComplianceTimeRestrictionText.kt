package com.syvitia.sdk.compliance.bean

/**
 * Texts shown as the allowed period of the day ends (alert), when it is enforced (executed) and
 * outside it (restricted).
 */
class IGGComplianceTimeRestrictionText(
    val alert: String,
    val executed: String,
    val restricted: String
)
