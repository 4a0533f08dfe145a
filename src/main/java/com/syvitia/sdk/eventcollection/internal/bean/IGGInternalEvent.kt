/*
 * RawEvent that also carries a value version, which defaults to "v1".
 */
package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONObject

class IGGInternalEvent(name: String, value: JSONObject, val valueVesion: String = "v1") :
    RawEvent(name, value)
