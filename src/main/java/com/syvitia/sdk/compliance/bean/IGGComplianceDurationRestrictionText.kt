package com.syvitia.sdk.compliance.bean

/**
 * Texts shown as the allowed play time runs out: before (staged, alert), when it is enforced
 * (executed) and afterwards (restricted).
 */
class IGGComplianceDurationRestrictionText(
    val staged: String,
    val alert: String,
    val executed: String,
    val restricted: String
)
