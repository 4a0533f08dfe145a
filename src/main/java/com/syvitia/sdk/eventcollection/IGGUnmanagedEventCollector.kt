package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.eventcollection.internal.client.EventHubClient

/**
 * The collector that IGGEventCollection.unmanagedEventCollector() hands out: IGGEventCollector's
 * pushes on the same game client, kept apart from the managed collector so that each is
 * initialized with its own list of predefined events.
 */
class IGGUnmanagedEventCollector(eventHubClient: EventHubClient?) : IGGEventCollector(eventHubClient)
