/*
 * Holds the shared send pipeline for event hub clients. A raw event becomes a subclass-built
 * packet whose level is importance plus escalation, then passes through the filters, then gets the
 * client prefix, then is written to the stream. Finally the upload trigger decides whether to
 * flush. Close mode rejects every send, and trigger-driven flushes happen only in Normal mode, so
 * other modes write without flushing. A null stream makes write, flush and purgeBuffer do nothing
 * while send still reports success.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

import java.util.ArrayList

/**
 * Subclasses supply the prefix, the packet type and the lifecycle hooks; the stream is optional
 * and may be null.
 */
abstract class EventHubClient(
    protected var context: Context,
    private val mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    private val stream: IStreamService? = null,
    protected var triggerManager: UploadingTrigger,
    protected var filters: ArrayList<EventFilter>? = null,
    protected var provider: EventPacketContextProvider,
    protected var ip: String?,
    protected var gameVersionName: String?,
    protected var eventLimitConfig: EventLimitConfig?,
    protected var vipsEventLimitConfig: EventLimitWithIGGIDConfig?,
    protected var proxy: IGGEventCollectionCompatProxy
) {

    companion object {
        const val PREFIX_SDK = "sdk."
        const val PREFIX_GAME = "game."

        private const val TAG = "EventHubClient"
    }

    abstract fun onEventHubInit()

    abstract fun onIGGIdChanged(olderIGGId: String?, newIGGId: String)

    abstract fun onGameIdChanged(olderGameId: String?, newGameId: String)

    abstract fun onSessionIdChange(original: String?, current: String)

    abstract fun getPrefix(): String

    abstract fun createEventPacket(event: RawEvent, level: Int): EventPacket

    open fun onDestroy() {

    }

    /**
     * Returns true once the packet passes the filters and is handed to the stream, even when the
     * stream is null. It returns false in Close mode or when any filter rejects the packet.
     */
    open fun send(event: RawEvent, eventEscalation: IGGEventEscalation, importanceIGG: IGGEventImportance):
            Boolean {

        LogUtils.d(TAG, "send:${event.name}")

        if (mode == EventCollectionConfig.Mode.Close) {
            LogUtils.e(TAG, "mode is close!")
            return false
        }

        // Example: importance value 2 and escalation value 1 give level 3.
        val packet = createEventPacket(event, importanceIGG.value + eventEscalation.value)

        if (!isEventDiscard(packet)) {
            // A name that already has a prefix keeps it, so "sdk.login" does not become
            // "sdk.sdk.login" and the SDK's "game.session.created" keeps its name.
            if (!packet.event.name.startsWith(PREFIX_SDK) && !packet.event.name.startsWith(PREFIX_GAME)) {
                // Example: "login" on a game client becomes "game.login".
                packet.event.name = "${getPrefix()}${packet.event.name}"
            }
            LogUtils.d(TAG, "write event: ${packet.stringify()}")
            stream?.write(packet)
            // Runs after the write, so the trigger sees the packet just buffered.
            shouldFlush(packet)

            return true
        }

        return false

    }

    /**
     * The trigger is consulted before the mode check, so it is queried in every mode. It is told
     * via flushed only when a flush actually ran. Returns whether a flush happened.
     */
    fun shouldFlush(packet: EventPacket): Boolean{
        if (triggerManager.shouldFlush(packet) && mode == EventCollectionConfig.Mode.Normal) {
            flush()
            triggerManager.flushed(packet)
            return true
        }
        return false
    }

    /**
     * A packet is discarded if any filter rejects it; find stops at the first rejecting filter. A
     * null or empty filter list discards nothing.
     */
    private fun isEventDiscard(packet: EventPacket): Boolean {
        return (filters?.find {
            !it.isAcceptable(packet)
        } != null)
    }

    /**
     * Flushes the stream directly, skipping both the trigger and the mode check; subclasses may
     * call it to force an upload.
     */
    protected fun flush() {
        LogUtils.i(TAG, "flush")
        stream?.flush()
    }

    open fun updateActivity(activity: Activity?) {

    }

    fun purgeBuffer() {
        stream?.purgeBuffer()
    }

    /**
     * Drops the package with a log when the name is null or empty or the importance is null. It
     * calls the three-argument send and ignores that send's result.
     */
    fun send(eventPackage: EventPackage) {
        if (TextUtils.isEmpty(eventPackage.event.name)) {
            LogUtils.e(TAG, "event name is null.")
            return
        }

        if (eventPackage.importance == null) {
            LogUtils.e(TAG, "event importance is null, Please predefined event or set event importance!")
            return
        }

        send(eventPackage.event, eventPackage.escalation, eventPackage.importance)
    }


}
