package com.syvitia.sdk.bean

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * A moment given as a Unix timestamp in seconds, shown in Eastern Standard Time (GMT-05:00, the
 * zone the app config's times default to).
 */
class IGGEasternStandardTime {

    /**
     * Seconds since the epoch; null until initWithTimestampOfSecond is called.
     */
    var timestamp: Long? = null
        private set

    fun initWithTimestampOfSecond(second: Long) {
        timestamp = second
    }

    /**
     * The time as "yyyy-MM-dd HH:mm:ss" in GMT-05:00, or "" while no timestamp is set.
     */
    val stringValue: String
        get() {
            val seconds = timestamp ?: return ""
            val format = SimpleDateFormat(FORMAT, Locale.US)
            format.timeZone = TimeZone.getTimeZone(TIME_ZONE)
            return format.format(Date(seconds * 1000))
        }

    override fun toString(): String {
        return stringValue
    }

    companion object {
        private const val FORMAT = "yyyy-MM-dd HH:mm:ss"
        private const val TIME_ZONE = "GMT-05:00"

        /**
         * The pattern of the app config's maintenance times, e.g. "2024-01-31 08:30".
         */
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"
    }
}
