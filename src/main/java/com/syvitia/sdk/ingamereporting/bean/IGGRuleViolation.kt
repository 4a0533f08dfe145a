package com.syvitia.sdk.ingamereporting.bean

/**
 * IGGRuleViolation describes the rule violation info by player
 */
data class IGGRuleViolation(
        var IGGID: String = "",
        var nickname: String = "",
        var content: String = "",
        var serverId: Int = 0,
        var type: String = "",
        var remark: String = ""
)
