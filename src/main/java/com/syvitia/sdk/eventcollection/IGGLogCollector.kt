/*
 * Wraps log messages as "_.log" events with a {"message": ...} body and sends them on
 * EventCollectionExcutor. Each level pairs an importance with an escalation: debug BASIC/LEVEL_1,
 * info BASIC/LEVEL_2, warn IMPORTANT/NONE, error IMPORTANT/LEVEL_1, fatal CRUCIAL/NONE. There is
 * no initialization step; a null client is found only when the task runs.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.bean.IGGEvent
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.EventCollectionExcutor
import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import org.json.JSONObject

open class IGGLogCollector(
        var eventHubClient: EventHubClient?
) {
    /**
     * org.json's put with a null value removes the key, so a null message yields an empty body.
     */
    private fun createEventPackage(message: String?): EventPackage {
        val obj = JSONObject()
        obj.put("message", message)
        val event = IGGEvent(LOG_EVENT_NAME, obj)
        return EventPackage(event)
    }

    private val client: EventHubClient?
        get() = eventHubClient

    /**
     * The client is read now, so the task uses the client present at this call even if
     * eventHubClient changes before it runs.
     */
    private fun send(eventPackage: EventPackage) {
        val client = client
        EventCollectionExcutor.instance().execute(SendTask(client, eventPackage));
    }

    fun debug(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)
        send(ep)
    }

    fun error(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.LEVEL_1)
        send(ep)
    }

    fun fatal(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.CRUCIAL)
        ep.setEscalation(IGGEventEscalation.NONE)
        send(ep)
    }

    fun info(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.BASIC)
        ep.setEscalation(IGGEventEscalation.LEVEL_2)
        send(ep)
    }

    fun warn(message: String?) {
        val ep = createEventPackage(message)
        ep.setImportance(IGGEventImportance.IMPORTANT)
        ep.setEscalation(IGGEventEscalation.NONE)
        send(ep)
    }

    companion object {
        const val TAG = "IGGLogCollector"
        const val LOG_EVENT_NAME = "_.log"
    }

}
