/*
 * Runnable that sends one event package on whatever thread runs it, logging and dropping it if the
 * client captured at creation was null.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.bean.EventPackage
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.util.LogUtils

internal class SendTask : Runnable {
    private val client: EventHubClient?
    private val eventPackage: EventPackage

    constructor(client: EventHubClient?, eventPackage: EventPackage) {
        this.client = client
        this.eventPackage = eventPackage
    }

    override fun run() {
        if (client == null) {
            LogUtils.w("IGGEventCollector", "EventCollection has not inited")
            return
        }

        // client is a val, so it stays non-null after the check above.
        client?.send(eventPackage)
    }
}
