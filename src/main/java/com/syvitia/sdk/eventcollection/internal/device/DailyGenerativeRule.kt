/*
 * Decides whether the daily device event is due by comparing the date stored under KEY with the
 * current local date. Update stores that date, so the event is due again only after the local date
 * changes.
 */
package com.syvitia.sdk.eventcollection.internal.device

import android.content.Context
import com.syvitia.util.LocalStorage
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Once a day (the device's local date): due when no device event was recorded today.
 */
class DailyGenerativeRule(context: Context) : GenerativeRule {

    private val storage = LocalStorage(context, STORAGE)

    override fun shouldGenerate(value: JSONObject): Boolean {
        return storage.readString(KEY) != today()
    }

    override fun update(value: JSONObject) {
        storage.writeString(KEY, today())
    }

    private fun today(): String {
        // Locale.US keeps the formatted text the same whatever the device language, so it still
        // matches the stored string.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    }

    companion object {
        const val STORAGE = "eventcollection_device"
        private const val KEY = "daily_recorded_date"
    }
}
