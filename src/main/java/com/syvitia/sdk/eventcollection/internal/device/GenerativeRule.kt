package com.syvitia.sdk.eventcollection.internal.device

import org.json.JSONObject

/**
 * When a device event is due (AbstractDeviceEvent.generateByCondition): shouldGenerate looks at
 * the value that would be sent, update records the value that was sent.
 */
interface GenerativeRule {
    fun shouldGenerate(value: JSONObject): Boolean

    fun update(value: JSONObject)
}
