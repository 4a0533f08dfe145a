package com.syvitia.sdk.eventcollection.internal.device

import android.content.Context
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.util.LocalStorage
import org.json.JSONObject

/**
 * Due when the device's value, the IGG id or the game id differs from the last device event
 * recorded on this device.
 */
class GeneralGenerativeRule(context: Context, private val provider: EventPacketContextProvider) : GenerativeRule {

    private val storage = LocalStorage(context, DailyGenerativeRule.STORAGE)

    override fun shouldGenerate(value: JSONObject): Boolean {
        return storage.readString(KEY) != record(value)
    }

    override fun update(value: JSONObject) {
        storage.writeString(KEY, record(value))
    }

    private fun record(value: JSONObject): String {
        return "${provider.IGGID}|${provider.gameId}|$value"
    }

    companion object {
        private const val KEY = "general_recorded_value"
    }
}
