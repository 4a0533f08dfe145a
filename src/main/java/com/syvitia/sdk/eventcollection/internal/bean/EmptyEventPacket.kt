/*
 * Placeholder packet with an empty context, event, ip and version name at level 0; it reports zero
 * count and length, version v1 and the value key "value".
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext
import org.json.JSONObject

class EmptyEventPacket : EventPacket(
    EventPacketContext("", "", "", "", ""),
    RawEvent("", JSONObject()), "", 0, ""
) {

    override val version: String
        get() = "v1"

    override val count: Int
        get() = 0

    override val length: Int
        get() = 0

    override val valueKeyName: String
        get() = "value"
}
