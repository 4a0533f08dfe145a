package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The limits of one part of the "ec.v1" config: the level mask ("levels", bit n-1 lets level n
 * pass), the name patterns whose events are discarded ("discarded") and whether the SDK sends the
 * detailed device event ("detail" 1; isSDKDetailValid tells whether the config says so at all).
 */
open class EventLimitConfig {
    var eventLevel: Int = 0x1FF
    var eventNameFilters: List<String>? = null
    var isSDKDetailValid: Boolean = false
    var isSDKDetail: Int = 0
}
