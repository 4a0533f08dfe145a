/*
 * Base packet that serializes one RawEvent, together with its context, ip, level and app version,
 * into a JSON string. Subclasses supply the version tag, count, length and the key under which the
 * event value is stored.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContext
import java.math.BigDecimal
import org.json.JSONObject

abstract class EventPacket(
    val context: EventPacketContext,
    val event: RawEvent,
    val ip: String?,
    val level: Int,
    val gameVersionName: String?
) {

    abstract val count: Int

    abstract val length: Int

    abstract val version: String

    abstract val valueKeyName: String

    fun stringify(): String {
        val packetJsonObject = JSONObject()
        packetJsonObject.put("version", version)
        packetJsonObject.put("event", createEventJsonObject())
        packetJsonObject.put("context", context.toJsonObject())
        packetJsonObject.put("app", createAppJsonObject())

        return packetJsonObject.toString()
    }

    private fun createEventJsonObject(): JSONObject {
        val eventJsonObject = JSONObject()
        eventJsonObject.put("name", event.name)
        eventJsonObject.put("level", level)
        eventJsonObject.put(
            "time", BigDecimal(
                (event.time / 1000.0).toString() + ""
            ).setScale(3, BigDecimal.ROUND_HALF_UP).toPlainString()
        )
        // In org.json, putting a null ip or version name removes that key, so it is left out of
        // the output.
        eventJsonObject.put("ip", ip)
        eventJsonObject.put(valueKeyName, event.value)
        return eventJsonObject
    }

    private fun createAppJsonObject(): JSONObject {
        val appJsonObject = JSONObject()
        appJsonObject.put("version", gameVersionName)

        return appJsonObject
    }
}
