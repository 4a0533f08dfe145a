/*
 * Specializes the event hub for SDK-level events: device, detailed device and game session
 * records, tagged with the "sdk." prefix. Hooks from the base client drive it. At init a device
 * event is sent only when its rule allows it. A game ID or IGG ID change resends it
 * unconditionally, and a session change sends a game.session.created event. The deviceEvent getter
 * rebuilds the device event on each read, choosing the basic or detailed form from the VIP or
 * normal limit config. Its state is updated only after send reports success.
 */
package com.syvitia.sdk.eventcollection.internal.client

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.internal.IStreamService
import com.syvitia.sdk.eventcollection.internal.bean.EmptyEventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventPacket
import com.syvitia.sdk.eventcollection.internal.bean.EventWithCompositeValuePacket
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.eventcollection.internal.device.AbstractDeviceEvent
import com.syvitia.sdk.eventcollection.internal.device.GeneralGenerativeRule
import com.syvitia.sdk.eventcollection.internal.device.SDKDeviveDetailedEvent
import com.syvitia.sdk.eventcollection.internal.device.SDKDeviveEvent
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * Keeps its own nullable Activity, separate from the base class, because device event generation
 * reads it; updateActivity refreshes it and onDestroy clears it.
 */
class SDKEventHubClient(
    var activity: Activity?,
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
    context,
    mode,
    stream,
    triggerManager,
    filters,
    provider,
    ip,
    gameVersionName,
    eventLimitConfig,
    vipsEventLimitConfig,
    proxy
) {
    companion object {
        private const val TAG = "SDKEventHubClient"
    }

    override fun getPrefix(): String {
        return "sdk."
    }

    /**
     * A game ID change skips the shouldGenerate check and always sends a fresh device event.
     */
    override fun onGameIdChanged(olderGameId: String?, newGameId: String) {
        LogUtils.d(TAG, "onGameIdChanged: $olderGameId, $newGameId")
        sendDeviceEvent()
    }

    /**
     * Each new session ID produces one game.session.created event.
     */
    override fun onSessionIdChange(original: String?, current: String) {
        LogUtils.d(TAG, "onSessionIdChange: $original, $current")
        sendGameSessionEvent()
    }

    override fun onIGGIdChanged(olderIGGId: String?, newIGGId: String) {
        LogUtils.d(TAG, "onIGGIdChanged: $olderIGGId, $newIGGId")
        sendDeviceEvent()
    }

    /**
     * At init the device event goes through generateByCondition, so it is sent only when the
     * concrete event's shouldGenerate accepts the new value; shouldFlush is then called with an
     * EmptyEventPacket rather than a real event.
     */
    override fun onEventHubInit() {
        LogUtils.d(TAG, "onEventHubInit")
        sendDeviceEventByCondition()
        shouldFlush(EmptyEventPacket())
    }

    /**
     * Each packet gets a fresh context from the provider, plus the client's ip and game version,
     * the event and its level.
     */
    override fun createEventPacket(event: RawEvent, level: Int): EventPacket {
        return EventWithCompositeValuePacket(
            provider.createEventPacketContext(),
            event,
            ip,
            level,
            gameVersionName,
        )
    }

    /**
     * Base teardown runs first, then the Activity reference is dropped so the client no longer
     * holds it.
     */
    override fun onDestroy() {
        super.onDestroy()
        activity = null
    }

    override fun updateActivity(activity: Activity?) {
        super.updateActivity(activity)
        this.activity = activity
    }

    /**
     * Caches the getter result in a local because each deviceEvent read builds a new instance, and
     * update must run on the same object that produced the event.
     */
    private fun sendDeviceEventByCondition() {
        val deviceEvent = deviceEvent

        deviceEvent.generateByCondition(activity)?.let {
            LogUtils.d(TAG, "should send DeviceEvent.")
            if (send(
                    it,
                    AbstractDeviceEvent.ESCALATION,
                    AbstractDeviceEvent.IMPORTANCE
                )
            ) {
                // Recorded only when send returns true, so a failed send leaves no value recorded.
                deviceEvent.update(it.value)
                LogUtils.d(TAG, "record device Event success.")
            } else {
                LogUtils.e(TAG, "record device Event error!!")
            }
        } ?: kotlin.run {
            LogUtils.d(TAG, "should not send DeviceEvent!")
        }
    }

    protected fun sendGameSessionEvent() {
        // Carries an empty JSON payload and uses the same escalation and importance as device
        // events.
        val gameSessionEvent = IGGInternalEvent("game.session.created", JSONObject())
        send(
            gameSessionEvent,
            AbstractDeviceEvent.ESCALATION,
            AbstractDeviceEvent.IMPORTANCE
        )
    }

    /**
     * Builds a new device event on every read. VIP status picks which config is consulted, and the
     * detailed form is chosen only when that config has isSDKDetailValid set and isSDKDetail equal
     * to 1. Example: a non-VIP with isSDKDetailValid true and isSDKDetail 0 gets SDKDeviveEvent. A
     * VIP whose VIP config is not valid gets SDKDeviveEvent even if the normal config asks for
     * detail, since VIPs never fall back to eventLimitConfig.
     */
    protected val deviceEvent: AbstractDeviceEvent
        get() {
            var isSDKDetailEvent = false
            var isSDKDetailValid = false

            // A player whose IGG ID is listed in the VIP config uses the VIP limits
            var isVip = false
            // A match needs a non-empty IGG ID from the proxy that equals a listed ID exactly,
            // case-sensitive; return@outer stops at the first hit. A null or empty list, or an
            // empty proxy ID, leaves isVip false.
            run outer@{
                if (vipsEventLimitConfig != null) {
                    LogUtils.d(TAG, "")
                    vipsEventLimitConfig?.IGGIDs?.let {
                        if (it.isNotEmpty() && !TextUtils.isEmpty(proxy.iggid)) {
                            for (iggId in it) {
                                if (proxy.iggid.equals(iggId, false)) {
                                    LogUtils.d(TAG, "Is vip player")
                                    isVip = true
                                    return@outer
                                }
                            }
                        }
                    }
                }
            }
            if (!isVip) {
                eventLimitConfig?.let {
                    if (it.isSDKDetailValid) {
                        isSDKDetailEvent = it.isSDKDetail == 1
                        LogUtils.d(TAG, "eventLimitConfig isSDKDetailValid:$isSDKDetailEvent")
                        isSDKDetailValid = isSDKDetailEvent
                    }
                }
            } else {
                vipsEventLimitConfig?.let {
                    if (it.isSDKDetailValid) {
                        isSDKDetailEvent = it.isSDKDetail == 1
                        LogUtils.d(TAG, "vipsEventLimitConfig isSDKDetailValid:$isSDKDetailEvent")
                        isSDKDetailValid = isSDKDetailEvent
                    }
                }
            }

            return if (!isSDKDetailValid) {
                LogUtils.d(TAG, "SDKDeviveEvent")
                SDKDeviveEvent(
                    context,
                    GeneralGenerativeRule(context, provider)
                )
            } else {
                LogUtils.d(TAG, "SDKDeviveDetailedEvent")
                SDKDeviveDetailedEvent(
                    context,
                    GeneralGenerativeRule(context, provider)
                )
            }
        }

    protected fun sendDeviceEvent() {
        // Reads the getter once so that generate and update act on one instance.
        val deviceEvent = deviceEvent

        // Unlike the init path, generate does not consult shouldGenerate, so an event is always
        // built.
        val deviceEventGenerated = deviceEvent.generate(activity)
        if (send(
                deviceEventGenerated,
                AbstractDeviceEvent.ESCALATION,
                AbstractDeviceEvent.IMPORTANCE
            )
        ) {
            deviceEvent.update(deviceEventGenerated.value)
            LogUtils.d(TAG, "record device Event success.")
        } else {
            LogUtils.e(TAG, "record device Event error!!")
        }
    }
}
