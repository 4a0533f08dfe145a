package com.syvitia.sdk.eventcollection.internal.bean

/**
 * The SDK's own stream, used while no "ec" config names the streams (IGGInternalEventCollection's
 * plan B).
 */
class DefaultStreamConfig : StreamConfig() {
    init {
        region = "default"
        streamName = "sdk-default"
    }
}
