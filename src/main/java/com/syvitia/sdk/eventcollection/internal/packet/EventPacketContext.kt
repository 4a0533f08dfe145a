/*
 * Holds the identifiers attached to each event and writes them into a JSON object under fixed
 * snake_case keys.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import org.json.JSONException
import org.json.JSONObject

class EventPacketContext(var IGGID: String?, var gameId: String?, var uiid: String?, var udid: String?, var adid: String?, var oaid: String? = "", var sessionId: String? = "") {

    @Throws(JSONException::class)
    fun toJsonObject(): JSONObject {
        val obj = JSONObject()
        // org.json removes a key whose value is null, so null fields are left out of the object.
        obj.put("iggid", IGGID)
        obj.put("game_id", gameId)
        obj.put("uiid", uiid)
        obj.put("udid", udid)
        obj.put("adid", adid)
        obj.put("oaid", oaid)
        obj.put("session_id", sessionId)
        return obj
    }

}
