package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext

/**
 * The SDK's packet. Its value is written under a key that names the value's version
 * ("value_v1" for an IGGInternalEvent of version v1), so values of several versions can share the
 * stream; any other event keeps "value".
 */
class EventWithCompositeValuePacket(
    context: EventPacketContext,
    event: RawEvent,
    ip: String?,
    level: Int,
    gameVersionName: String?
) : EventPacket(context, event, ip, level, gameVersionName) {

    override val version: String
        get() = "v1"

    override val valueKeyName: String
        get() = (event as? IGGInternalEvent)?.let { "value_" + it.valueVesion } ?: "value"

    override val count: Int
        get() = 1

    override val length: Int
        get() = stringify().toByteArray(charset("UTF-8")).size
}
