package com.syvitia.sdk.eventcollection.internal.filter

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * One of a client's filters: a packet that any filter does not accept is discarded.
 */
interface EventFilter {
    fun isAcceptable(packet: EventPacket): Boolean
}
