package com.syvitia.sdk.eventcollection.bean

/**
 * The value of a game event, as the game builds it.
 */
interface IGGEventValue {

    /**
     * The value as the text of a JSON object.
     */
    fun serialize(): String
}
