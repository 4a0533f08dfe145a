package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Where a client's packets go: written to a buffer, uploaded by flush(), dropped by purgeBuffer().
 */
interface IStreamService {
    fun write(packet: EventPacket)

    fun flush()

    fun purgeBuffer()
}
