package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The hub's clients that events can be handed to by type (EventHub.delayPush).
 */
enum class EventHubClientType {
    SDK
}
