/*
 * Holds an event name and a JSON value along with its creation time in milliseconds.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

open class RawEvent(name: String, value: JSONObject) {

    /**
     * Captured once at construction and returned unchanged by time.
     */
    private val initTime: Long = System.currentTimeMillis()
    var name: String = ""
    var value: JSONObject = JSONObject()
    val time: Long
        get() = initTime

    init {
        this.name = name
        this.value = value
    }
}
