/*
 * Mutable holder for the credentials, region and stream name of one stream.
 */
package com.syvitia.sdk.eventcollection.internal.bean

open class StreamConfig {
    var accessKeyId = ""
    var secretKey = ""
    var region = ""
    var streamName = ""
}
