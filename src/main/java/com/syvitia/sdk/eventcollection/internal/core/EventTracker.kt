package com.syvitia.sdk.eventcollection.internal.core

/**
 * The player's IGG id as the SDK last set it ("" after a logout).
 */
class EventTracker {
    @Volatile
    var iggId: String? = null
}
