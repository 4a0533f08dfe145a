package com.syvitia.sdk.eventcollection.internal.bean

import org.json.JSONArray
import org.json.JSONObject

/**
 * The "ec.v1" section of the primary app config's metadata (checked first by
 * AWSKinesisStreamConfig.verifyEventCollection), as the hub builds its clients from it. Each value
 * is taken from the most specific part that has it: for the SDK "sdk-<sdk version>", "sdk",
 * "global"; for the game "game-<game version>", "game", "global"; for the VIP players "user",
 * "global". "edges" are the upload trigger's edges (see UploadingTrigger).
 */
class EventCollectionConfig private constructor(
    val sdkEdges: IntArray,
    val gameEdges: IntArray,
    val sdkLimit: EventLimitConfig,
    val gameLimit: EventLimitConfig,
    val vipsLimit: EventLimitWithIGGIDConfig
) {

    /**
     * Normal: packets are written and uploaded when the trigger says so; Close: nothing is sent.
     */
    enum class Mode {
        Normal,
        Close
    }

    companion object {

        fun create(metaData: String, sdkVersion: String, gameVersionName: String?): EventCollectionConfig {
            val v1 = JSONObject(metaData).getJSONObject("ec").getJSONObject("v1")
            val sdkParts = parts(v1, "sdk-$sdkVersion", "sdk", "global")
            val gameParts = parts(v1, "game-$gameVersionName", "game", "global")
            val vipParts = parts(v1, "user", "global")

            val vipsLimit = EventLimitWithIGGIDConfig()
            fill(vipsLimit, vipParts)
            val vips = v1.optJSONArray("vips")
            if (vips != null) {
                vipsLimit.IGGIDs = strings(vips)
            }
            return EventCollectionConfig(
                edges(sdkParts), edges(gameParts),
                fill(EventLimitConfig(), sdkParts), fill(EventLimitConfig(), gameParts), vipsLimit
            )
        }

        private fun parts(v1: JSONObject, vararg names: String): List<JSONObject> {
            return names.mapNotNull { v1.optJSONObject(it) }
        }

        private fun first(parts: List<JSONObject>, key: String): JSONObject? {
            return parts.firstOrNull { it.has(key) }
        }

        private fun edges(parts: List<JSONObject>): IntArray {
            val edges = first(parts, "edges")!!.getJSONArray("edges")
            return IntArray(edges.length()) { edges.getInt(it) }
        }

        private fun <T : EventLimitConfig> fill(limit: T, parts: List<JSONObject>): T {
            first(parts, "levels")?.let { limit.eventLevel = it.getInt("levels") }
            first(parts, "discarded")?.let { limit.eventNameFilters = strings(it.getJSONArray("discarded")) }
            first(parts, "detail")?.let {
                limit.isSDKDetailValid = true
                limit.isSDKDetail = it.getInt("detail")
            }
            return limit
        }

        private fun strings(array: JSONArray): List<String> {
            return List(array.length()) { array.getString(it) }
        }
    }
}
