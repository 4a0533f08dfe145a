package com.syvitia.sdk.realname.bean

/**
 * The player's real-name verification state; juvenilesLevel names the minors' payment stage.
 */
class IGGRealNameVerificationResult(
    var state: IGGRealNameVerificationState,
    var isMinor: Boolean = false,
    var isHoliday: Boolean = false,
    var juvenilesLevel: String = ""
)
