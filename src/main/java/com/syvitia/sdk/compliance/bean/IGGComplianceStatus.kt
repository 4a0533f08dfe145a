/*
 * Carries a player's compliance flags and real-name verification state, and decides whether a
 * stored timestamp falls outside an allowed daily time window. setTimestamp should be called
 * before checkViolation, or the check uses timestamp 0. Window bounds are "HH:MM" strings that are
 * parsed to minutes of the day and compared with the timestamp's local hour and minute.
 */
package com.syvitia.sdk.compliance.bean

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult
import com.syvitia.util.LogUtils
import java.util.Calendar
import java.util.Date

class IGGComplianceStatus {
    var isMinorsRestrictEnable = false
    var isGuestRestrictEnable = false
    var realNameVerificationResult: IGGRealNameVerificationResult? = null
    var realNameVerficationEnable = false
    private var timestamp = 0L
    var realNameVerficationMode = RealnameMode.MODE_FORCE

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    /**
     * Turns "HH:MM" into minutes since midnight, so "22:30" gives 1350. A wrong part count or an
     * out-of-range field gives -1. A non-numeric part throws NumberFormatException, which the
     * caller catches.
     */
    private fun parseTimeToMinutes(time: String): Int {
        val parts =  time.split(":")
        if (parts.size != 2) return  -1
        val h = Integer.parseInt(parts[0])
        if (h < 0 || h > 24) return  -1
        val m  = Integer.parseInt(parts[1])
        if (m < 0 || m > 60) return -1

        return h*60 + m
    }

    /**
     * Uses Calendar's default time zone. For 22:00 to 06:00 (1320 and 360), end <= start, so 23:00
     * (1380) and 05:00 (300) count as inside. When start equals end, the two ranges cover the
     * whole day.
     */
    private fun isWithinTimeWindow(start: String, end: String, timestamp: Long): Boolean {
        val calendar = Calendar.getInstance()
        calendar.time = Date(timestamp)
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val min = calendar.get(Calendar.MINUTE)
        val localTimeAsMinute = hour*60 + min

        var startAsMinute = -1
        var endAsMinute = -1
        try {
            startAsMinute = parseTimeToMinutes(start)
            endAsMinute = parseTimeToMinutes(end)
        } catch (e: NumberFormatException) {
            LogUtils.e(TAG, "", e)
            return false
        }
        // A malformed bound counts as outside the window, which checkViolation reports as a
        // violation.
        if (startAsMinute < 0 || endAsMinute < 0){
            // invalid time format
            return false
        }
        // a window whose end is not after its start spans midnight
        val result = if (endAsMinute <= startAsMinute){
            (localTimeAsMinute in 0..endAsMinute || localTimeAsMinute in startAsMinute..24*60)
        }else{
            (localTimeAsMinute in startAsMinute..endAsMinute)
        }
        return result
    }

    /**
     * A null restriction means no window and no violation. Otherwise a violation is the stored
     * time falling outside the window.
     */
    fun checkViolation(time: IGGComplianceTimeRestriction?): Boolean {
        if (time == null){
            LogUtils.d("IGGCompliance", "Unlimit time.");
            return false;
        }

        val rv = !isWithinTimeWindow(time.start, time.end, timestamp)
        return rv
    }

    enum class RealnameMode {
        /** 优雅降级  */
        MODE_GRACEFULLY,

        /** 强制  */
        MODE_FORCE;

        companion object {
            /**
             * Only the exact lowercase "force" selects MODE_FORCE; any other name falls back to
             * MODE_GRACEFULLY.
             */
            fun getMode(name: String): RealnameMode {
                if ("force" == name) {
                    return MODE_FORCE
                } else return MODE_GRACEFULLY
            }
        }
    }

    companion object{
        const val TAG = "IGGComplianceStatus"
    }
}
