/*
 * Serves as the SDK-side event hub client. It prefixes unprefixed event names with "sdk.", wraps
 * events in composite-value packets, and always writes to an AWSDefaultKinesisStream built from a
 * default DefaultStreamConfig. Before each send it may first record a device event through the
 * base send path. It keeps the latest Activity for that device event: updateActivity replaces it
 * and onDestroy clears it.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context

import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.AWSDefaultKinesisStream
import com.syvitia.sdk.eventcollection.internal.bean.DefaultStreamConfig
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.syvitia.sdk.eventcollection.internal.device.DailyGenerativeRule
import com.syvitia.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils

import java.util.ArrayList

/**
 * The stream is not a constructor parameter here, so callers cannot inject or null it, unlike
 * GameEventHubClient.
 */
class DefaultEventHubClient(
    activity: Activity?,
    context: Context,
    mode: EventCollectionConfig.Mode = EventCollectionConfig.Mode.Normal,
    triggerManager: UploadingTrigger,
    filters: ArrayList<EventFilter>? = null,
    provider: EventPacketContextProvider,
    ip: String?,
    gameVersionName: String?,
    eventLimitConfig: EventLimitConfig?,
    vipsEventLimitConfig: EventLimitWithIGGIDConfig?,
    proxy: IGGEventCollectionCompatProxy
) : EventHubClient(
    context, mode,
    AWSDefaultKinesisStream(DefaultStreamConfig()),
    triggerManager, filters, provider, ip, gameVersionName,
    eventLimitConfig, vipsEventLimitConfig, proxy
) {

    companion object {
        const val TAG = "DefaultEventHubClient"
    }

    /**
     * Nullable and replaced over the client's life, so the device generator may receive null, for
     * example after onDestroy.
     */
    var activity = activity

    /**
     * Used by the base send only for names starting with neither "sdk." nor "game.", so "login"
     * becomes "sdk.login".
     */
    override fun getPrefix(): String {
        return "sdk."
    }

    override fun onDestroy() {
        super.onDestroy()
        activity = null
    }

    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        // An empty packet lets the trigger decide whether buffered data is due for upload at init
        // without writing any new event; a flush still happens only in Normal mode.
        shouldFlush(EmptyEventPacket())
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {

    }

    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {

    }

    override fun onSessionIdChange(original: String?, current: String) {

    }

    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        // The level arrives already summed by the base send from importance and escalation values.
        return EventWithCompositeValuePacket(provider.createEventPacketContext(), event, ip, level, gameVersionName)
    }

    override fun send(event: RawEvent, eventEscalation: IGGEventEscalation, importanceIGG: IGGEventImportance):
            Boolean {

        // Record the device event first whenever its daily rule produces one
        val device = SDKDeviveEvent(context, DailyGenerativeRule(context))

        // A null result means no device event is due, and only the caller's event is sent.
        val deviceEvent = device.generateByCondition(activity)

        if (deviceEvent != null) {
            LogUtils.d(TAG, "record device Event")
            // Calls super.send rather than send, so the device event passes the mode check,
            // filters and prefixing without re-entering this override and generating another
            // device event.
            if (super.send(deviceEvent, AbstractDeviceEvent.ESCALATION, AbstractDeviceEvent.IMPORTANCE)) {
                // The rule is updated only when the base send accepted the event, meaning the mode
                // is not Close and no filter rejected it.
                device.update(deviceEvent.value)
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        }

        // The result reflects only the caller's event; a failed device event is logged but does
        // not change it.
        return super.send(event, eventEscalation, importanceIGG)
    }

    override fun updateActivity(activity: Activity?) {
        // The base implementation is empty; the stored activity is what later sends pass to the
        // device generator.
        super.updateActivity(activity)
        this.activity = activity
    }
}
