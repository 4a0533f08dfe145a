/*
 * Builds event packages from a name and a JSON value and sends them through an event hub client.
 * initialize must be called first; until then every push is logged and dropped. A package takes
 * its importance from the first predefined event with the same name. push serializes an
 * IGGEventValue to JSON and goes through deprecatedPush.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventValue
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils
import org.json.JSONObject

open class IGGEventCollector(
        var eventHubClient: EventHubClient?
) {
    /**
     * Guards every push and makes initialize take effect only once.
     */
    private var hasInit: Boolean = false
    private var predefinedEvents: List<IGGPredefinedEvent>? = null

    private val client: EventHubClient?
        get() = eventHubClient

    fun deprecatedPush(name: String, value: JSONObject) {
        deprecatedPush(name, value, IGGEventEscalation.NONE)
    }

    /**
     * Drops the event if not initialized, then sets escalation and looks up importance, then drops
     * it if the client is null. Sending happens on the caller's thread.
     */
    fun deprecatedPush(name: String, value: JSONObject, escalation: IGGEventEscalation) {
        if (!hasInit) {
            LogUtils.e(TAG, "Have IGGEventCollector initialized yet?")
            return
        }
        val event = IGGEvent(name, value)
        val ep = EventPackage(event)

        ep.setEscalation(escalation)
        predefinedEvents?.apply {
            for (e in this) {
                if (e.getName() == name) {
                    ep.setImportance(e.getImportance())
                    break
                }
            }
        }
        // A local copy lets the null check smart-cast the getter's value.
        val client = client
        if (client == null) {
            LogUtils.w(TAG, "EventCollection has not inited")
            return
        }

        client.send(ep)
    }

    /**
     * Only the first call takes effect; later lists are ignored. A null list means no importance
     * is ever set from it.
     */
    fun initialize(predefinedEvents: List<IGGPredefinedEvent>?) {
        if (!hasInit) {
            LogUtils.d(TAG, "IGGEventCollector initialize")
            this.predefinedEvents = predefinedEvents;
            this.hasInit = true;
        }
    }

    fun push(name: String, value: IGGEventValue) {
        push(name, value, IGGEventEscalation.NONE)
    }

    fun push(name: String, value: IGGEventValue, escalation: IGGEventEscalation) {
        deprecatedPush(name, JSONObject(value.serialize()), escalation)
    }

    companion object {
        const val TAG = "IGGEventCollector"
    }

}
