package com.syvitia.sdk.eventcollection.bean

import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import org.json.JSONObject

/**
 * A game event: its name (without the "game." prefix the client adds) and its value.
 */
class IGGEvent(name: String, value: JSONObject) : RawEvent(name, value)
