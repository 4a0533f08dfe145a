package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The limits for the VIP players ("user" section) and their IGG ids ("vips").
 */
class EventLimitWithIGGIDConfig : EventLimitConfig() {
    var IGGIDs: List<String>? = null
}
