/*
 * Decides whether an event packet passes a level mask. Packets named sdk.device or
 * sdk.device.detailed always pass. Any other packet's level becomes one bit, and that bit must be
 * set in the mask. The mask starts from eventLimitConfig and is swapped for the per-ID config's
 * level once the proxy's current ID appears in that config's list.
 */
package com.syvitia.sdk.eventcollection.internal.filter

import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.util.LogUtils

class EventLevelFilter(val proxy: IGGEventCollectionCompatProxy,
                       val eventLimitConfig: EventLimitConfig?,
                       val iggIdEventLimitConfig: EventLimitWithIGGIDConfig?) : EventFilter {

    /**
     * Without a base config, 0x1FF sets the low nine bits, so levels 1 through 9 pass.
     */
    private var limitLevelUse = if (null == eventLimitConfig) 0x1FF else eventLimitConfig.eventLevel

    override fun isAcceptable(packet: EventPacket): Boolean {
        if (TextUtils.equals(packet.event.name, "sdk.device") || TextUtils.equals(packet.event.name, "sdk.device.detailed")) {
            return true
        }
        if (null != iggIdEventLimitConfig) {
            iggIdEventLimitConfig.IGGIDs?.let { it ->
                it.find {
                    TextUtils.equals(it, proxy.getIGGID())
                }?.let {
                    // The swap is stored in the field, so it stays for every later packet even if
                    // the ID changes.
                    limitLevelUse = iggIdEventLimitConfig.eventLevel
                }
            }
        }
        // Each level maps to one bit of the limit mask.
        val bitLevel = (1 shl (packet.level - 1))
        LogUtils.d(TAG, "limitLevelUse level:" + limitLevelUse.toString(2))
        LogUtils.d(TAG, "packet level:" + bitLevel.toString(2))
        // Example: level 3 gives bitLevel 0b100, which passes only when bit 2 of the mask is set;
        // with 0x1FF it passes.
        val ret = (limitLevelUse and bitLevel) == bitLevel
        LogUtils.d(TAG, "ret:$ret")
        return ret
    }

    companion object {
        private const val TAG = "EventLevelFilter"
    }
}
