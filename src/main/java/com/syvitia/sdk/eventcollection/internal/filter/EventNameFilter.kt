/*
 * Rejects an event packet when its name contains a match for any configured regular expression,
 * and accepts it otherwise. The pattern list comes from eventLimitConfig. It is replaced by the
 * per-ID config's list once the proxy's current ID appears in that config, and the replacement is
 * kept for later calls.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LogUtils
import java.util.regex.Pattern

class EventNameFilter(val proxy: IGGEventCollectionCompatProxy,
                      val eventLimitConfig: EventLimitConfig?,
                      val iggIdEventLimitConfig: EventLimitWithIGGIDConfig?) : EventFilter {

    private var eventNameFiltersUse = eventLimitConfig?.eventNameFilters

    /**
     * Uses find, so an unanchored pattern matches any substring of the name; each call compiles
     * the pattern again.
     */
    private fun matches(regex: String, data: String): Boolean {
        val pattern = Pattern.compile(regex)
        val matcher = pattern.matcher(data)
        return matcher.find()
    }

    override fun isAcceptable(packet: EventPacket): Boolean {
        if (null != iggIdEventLimitConfig) {
            iggIdEventLimitConfig.IGGIDs?.let {
                it.find {
                    TextUtils.equals(it, proxy.getIGGID())
                }?.let {
                    // Stored in the field, so later packets keep this list even if the ID changes.
                    eventNameFiltersUse = iggIdEventLimitConfig.eventNameFilters
                }
            }
        }
        // A null or empty list lets every packet through.
        eventNameFiltersUse?.let {
            if (it.isNotEmpty()) {
                for (filter in it) {
                    LogUtils.d(TAG, "Pattern.matches($filter," + packet.event.name + ")")
                    try {
                        if (matches(filter, packet.event.name)) {
                            LogUtils.d(TAG, "ret:false")
                            return false
                        }
                    } catch (e: Exception) {
                        // A pattern that fails to compile is logged and skipped, so the remaining
                        // patterns are still tried.
                        LogUtils.e(TAG, "", e)
                    }
                }
            }
        }
        LogUtils.d(TAG, "ret:true")
        return true
    }

    companion object {
        private const val TAG = "EventNameFilter"
    }
}
