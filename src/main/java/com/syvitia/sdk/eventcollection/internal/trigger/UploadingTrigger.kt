package com.syvitia.sdk.eventcollection.internal.trigger

import com.syvitia.sdk.eventcollection.internal.bean.EventPacket

/**
 * Tells a client when to upload its stream. The edges are [packets, bytes, seconds]: the stream is
 * flushed once the packets written since the last flush reach the first edge in number or the
 * second in bytes, or once the third edge in seconds has passed since the last flush. Before the
 * first flush of the process the time edge has always passed, so what a former run left in the
 * buffer is uploaded at the start (the clients ask with an empty packet then).
 */
class UploadingTrigger(private val edges: IntArray) {

    private var count = 0
    private var length = 0L
    private var lastFlushTime = 0L

    /**
     * Counts the packet just written and says whether the edges are reached.
     */
    @Synchronized
    fun shouldFlush(packet: EventPacket): Boolean {
        count += packet.count
        length += packet.length
        return count >= edges[0] || length >= edges[1] ||
                System.currentTimeMillis() - lastFlushTime >= edges[2] * 1000L
    }

    /**
     * The stream was flushed: counting starts again.
     */
    @Synchronized
    fun flushed(packet: EventPacket) {
        count = 0
        length = 0
        lastFlushTime = System.currentTimeMillis()
    }

    companion object {
        /**
         * The edges of the SDK's built-in stream, which carries only the SDK's few events sent
         * before a config names the streams: each packet is uploaded at once.
         */
        val DEFAULT_EDGES = intArrayOf(1, 64 * 1024, 60)
    }
}
