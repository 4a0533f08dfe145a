/*
 * Serves as the game-side event hub client. It prefixes unprefixed names with "game." and wraps
 * each event in a SingleEventPacket. It writes to whatever stream the caller injects, which may be
 * null. A change of game id forces an immediate flush. At init, an empty packet lets the trigger
 * decide whether a flush is due.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.content.Context

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.bean.SingleEventPacket
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

import java.util.ArrayList

/**
 * Unlike DefaultEventHubClient, the stream is passed in by the caller and may be null.
 */
class GameEventHubClient(
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    stream: IStreamService? = null,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?,
    eventLimitConfig: EventLimitConfig?,
    vipsEventLimitConfig: EventLimitWithIGGIDConfig?,
    proxy: IGGEventCollectionCompatProxy
) : EventHubClient(
    context, mode, stream,triggerManager, filters, provider, ip, gameVersionName,
    eventLimitConfig, vipsEventLimitConfig, proxy
) {

    companion object {
        private const val TAG = "GameEventHubClient"
    }

    override fun getPrefix(): String {
        return "game."
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")

        // No event is written here; an empty packet lets the trigger decide whether a flush is
        // due, and the flush runs only in Normal mode.
        shouldFlush(EmptyEventPacket())
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {

    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        // Calls flush directly, so it runs in any mode and regardless of the trigger. The trigger
        // is not told through flushed.
        flush()
    }

    override fun onSessionIdChange(original: String?, current: String) {

    }

    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        // Builds a SingleEventPacket rather than the composite-value packet that
        // DefaultEventHubClient builds; the level is the summed value from the base send.
        return SingleEventPacket(provider.createEventPacketContext(), event, ip, level, gameVersionName)
    }



}
