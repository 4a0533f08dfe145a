/*
 * Parses the event-collection metadata JSON into credential and endpoint fields for two streams,
 * and validates that metadata before it is used. create reads the ec.v1 streams array: entries 0
 * and 1 fill the key fields, and entries 2 and 3 are "region;stream" pairs for the sdk and game
 * streams. The two generate methods then copy those fields into separate StreamConfig objects that
 * share the same key pair. verifyEventCollection runs the same ec.v1 object through a chain of
 * schema checks and reports the result as a boolean instead of throwing.
 */
package com.syvitia.sdk.eventcollection.internal.bean

import android.text.TextUtils
import com.syvitia.util.DataInterchangeFormatUtils
import com.syvitia.util.LogUtils
import com.syvitia.util.VersionUtil
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AWSKinesisStreamConfig : Serializable {
    var accessKeyId: String? = null
    var secretKey: String? = null
    var sdkRegion: String? = null
    var sdkStreamName: String? = null
    var gameRegion: String? = null
    var gameStreamName: String? = null

    /**
     * Requires accessKeyId, secretKey, sdkRegion and sdkStreamName to be set; any null field
     * throws NullPointerException at its !! before a config is returned.
     */
    fun generateSdkStreamConfig(): StreamConfig {
        val config = StreamConfig()
        val accessKeyId = this.accessKeyId!!
        config.accessKeyId = accessKeyId
        val secretKey = this.secretKey!!
        config.secretKey = secretKey
        val region = this.sdkRegion!!
        config.region = region
        val streamName = this.sdkStreamName!!
        config.streamName = streamName

        return config
    }

    /**
     * Works like the sdk variant but takes the region and stream name from the game fields,
     * reusing the same key pair.
     */
    fun generateGameStreamConfig(): StreamConfig {
        val config = StreamConfig()
        val accessKeyId = this.accessKeyId!!
        config.accessKeyId = accessKeyId

        val secretKey = this.secretKey!!
        config.secretKey = secretKey

        val region = this.gameRegion!!
        config.region = region

        val streamName = this.gameStreamName!!
        config.streamName = streamName

        return config
    }

    override fun toString(): String {
        return "accessKeyId:$accessKeyId\n" +
                "secretKey:$secretKey\n" +
                "sdkRegion:$sdkRegion\n" +
                "sdkStreamName:$sdkStreamName\n" +
                "gameRegion:$gameRegion\n" +
                "gameStreamName:$gameStreamName\n"
    }

    companion object {
        private const val TAG = "AWSKinesisStreamConfig"

        @Throws(JSONException::class)
        fun create(responseString: String?): AWSKinesisStreamConfig {
            // Looks up ec and then v1 inside it with the helper, and parses the result as a JSON
            // object; a failure in JSONObject or getJSONArray escapes to the caller as declared.
            val tmpV1 = DataInterchangeFormatUtils.getValueByKeyFromJson(
                DataInterchangeFormatUtils.getValueByKeyFromJson(responseString, "ec"), "v1"
            )
            val streams = JSONObject(tmpV1).getJSONArray("streams")

            val result = AWSKinesisStreamConfig()
            // A missing key entry becomes an empty string and is logged, so create does not fail
            // here.
            result.accessKeyId = getStringFromJSONArray(streams, 0)
            result.secretKey = getStringFromJSONArray(streams, 1)
            try {
                // Entry 2 is split on ';', so "eu;s1" gives region eu and stream s1. Without a ';'
                // the [1] access throws and is logged, leaving only the region set, and the game
                // block below still runs.
                val sdkEndPoint = getStringFromJSONArray(streams, 2).split(";")
                result.sdkRegion = sdkEndPoint[0]
                result.sdkStreamName = sdkEndPoint[1]
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

            try {
                val gameEndPoint = getStringFromJSONArray(streams, 3).split(";")
                result.gameRegion = gameEndPoint[0]
                result.gameStreamName = gameEndPoint[1]
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
            }

            return result
        }

        /**
         * Logs the error and returns an empty string when the index is absent or unreadable, so a
         * short array does not abort create.
         */
        private fun getStringFromJSONArray(array: JSONArray, index: Int): String {
            return try {
                array.getString(index)
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                ""
            }

        }

        @Throws(JSONException::class)
        private fun verifyEdges(value: JSONObject) {
            if (value.has("edges")) {
                val edges = value.getJSONArray("edges")
                val length = edges.length()
                // An edges array, when present, needs at least 3 entries, and each entry must be
                // readable by getInt.
                if (length < 3) {
                    throw RuntimeException("edges.length() < 3")
                }
                for (i in 0 until length) {
                    edges.getInt(i)
                }
            }
        }

        @Throws(JSONException::class)
        private fun verifyLevels(global: JSONObject) {
            if (global.has("levels")) {
                val levels = global.getInt("levels")
                // levels, when present, must lie in 0..511 inclusive; for example, 512 fails the
                // check.
                if (!(levels >= 0 && levels <= 511)) {
                    throw RuntimeException("!(levels >= 0 && levels <= 511)")
                }
            }
        }

        @Throws(JSONException::class)
        private fun verifyDiscarded(value: JSONObject) {
            if (value.has("discarded")) {
                val discarded = value.getJSONArray("discarded")
                val length = discarded.length()
                for (i in 0 until length) {
                    discarded.getString(i)
                }
            }
        }

        @Throws(Exception::class)
        private fun verifyConfigure(configure: JSONObject) {
            verifyEdges(configure)
            verifyDiscarded(configure)
            verifyLevels(configure)
        }

        @Throws(Exception::class)
        private fun verifyCurrentVersionSDK(ec: JSONObject) {
            // The key joins "sdk-" with the SDK version string, so only the block matching the
            // running SDK is checked.
            val key = "sdk-" + VersionUtil.getIGGSDKVersion()
            if (ec.has(key)) {
                val configure = ec.getJSONObject(key)
                verifyConfigure(configure)
            }
        }

        @Throws(Exception::class)
        private fun verifyCurrentVersionGame(ec: JSONObject, gameVersionName: String) {
            // For example, gameVersionName "1.2" checks the "game-1.2" block if it is present.
            val key = "game-$gameVersionName"
            if (ec.has(key)) {
                val configure = ec.getJSONObject(key)
                verifyConfigure(configure)
            }
        }

        @Throws(Exception::class)
        private fun verifyGlobal(ec: JSONObject) {
            // Unlike the other scopes, global is required and must hold an edges array, so its
            // edges check always applies.
            val global = ec.getJSONObject("global")
            global.getJSONArray("edges")
            verifyConfigure(global)
        }

        @Throws(Exception::class)
        private fun verifySDK(ec: JSONObject) {
            if (ec.has("sdk")) {
                val sdk = ec.getJSONObject("sdk")
                verifyConfigure(sdk)
            }
        }

        @Throws(Exception::class)
        private fun verifyGame(ec: JSONObject) {
            if (ec.has("game")) {
                val game = ec.getJSONObject("game")
                verifyConfigure(game)
            }
        }

        @Throws(Exception::class)
        private fun verifyUser(ec: JSONObject) {
            if (ec.has("user")) {
                val user = ec.getJSONObject("user")
                verifyConfigure(user)
            }
        }

        @Throws(Exception::class)
        private fun verifyStreams(ec: JSONObject) {
            val streams = ec.getJSONArray("streams")
            val length = streams.length()
            // At least 4 entries are required because create reads indices 0 to 3.
            if (length < 4) {
                throw RuntimeException("streams.length() < 4")
            }
            for (i in 0 until length) {
                streams.getString(i)
            }
        }

        @Throws(Exception::class)
        private fun verifyVIPs(ec: JSONObject) {
            if (ec.has("vips")) {
                val vips = ec.getJSONArray("vips")
                val length = vips.length()
                for (i in 0 until length) {
                    vips.getString(i)
                }
            }
        }

        /**
         * Returns false for empty metadata or on the first failed check. Every check signals
         * failure by throwing, and the catch logs the error and turns it into false.
         */
        fun verifyEventCollection(metaData: String, gameVersion: String): Boolean {
            if (TextUtils.isEmpty(metaData)) {
                return false
            }
            try {
                val metaDataJsonObject = JSONObject(metaData)
                val ec = metaDataJsonObject.getJSONObject("ec")
                val v1 = ec.getJSONObject("v1")

                // Streams are checked first, and each later check runs only if every earlier one
                // passed.
                verifyStreams(v1)
                verifyGlobal(v1)
                verifySDK(v1)
                verifyCurrentVersionSDK(v1)
                verifyGame(v1)
                verifyCurrentVersionGame(v1, gameVersion)
                verifyUser(v1)
                verifyVIPs(v1)
            } catch (e: Exception) {
                LogUtils.e("IGGEventCollection", "validate eventcollectionAppconfigSchema error.", e)
                return false
            }

            LogUtils.i("IGGEventCollection", "validate eventcollectionAppconfigSchema ok.")
            return true
        }
    }
}
