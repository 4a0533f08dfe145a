/*
 * Packages one RawEvent as a packet with fixed version "v1", value key "value" and count 1, and
 * measures its size in serialized bytes.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext

class SingleEventPacket(
    context: EventPacketContext,
    event: RawEvent,
    ip: String?,
    level: Int,
    gameVersionName: String?
) : EventPacket(context, event, ip, level, gameVersionName) {

    override val version: String
        get() = "v1"

    override val valueKeyName: String
        get() = "value"

    override val count: Int
        get() = 1

    /**
     * Re-serializes on every read and counts UTF-8 bytes, not characters, so "é" adds 2.
     */
    override val length: Int
        get() = stringify().toByteArray(charset("UTF-8")).size
}
