/*
 * Hands out lazily created, cached event collectors bound to the event hub's game client, and
 * forwards buffer purging and proxy setup to that hub.
 */
package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

class IGGEventCollection {

    private var eventCollector: IGGEventCollector? = null
    private var unmanagedEventCollector: IGGUnmanagedEventCollector? = null

    /**
     * The collector is built once, with whatever client exists at the first call. If that client
     * was null, the warning is logged and the cached collector keeps the null client unless its
     * eventHubClient is reassigned.
     */
    fun eventCollector(): IGGEventCollector {
        if (ModulesManager.eventHub().getGameClient() == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        if (eventCollector == null) {
            eventCollector = IGGEventCollector(ModulesManager.eventHub().getGameClient())
        }
        return eventCollector!!
    }

    fun purgeBuffer() {
        ModulesManager.eventHub().purgeBuffer();
    }

    fun setCompatProxy(proxy: IGGEventCollectionCompatProxy) {
        ModulesManager.eventHub().setProxy(proxy);
    }

    /**
     * Same lazy caching as eventCollector(), kept in its own field.
     */
    fun unmanagedEventCollector(): IGGUnmanagedEventCollector {
        if (ModulesManager.eventHub().getGameClient() == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        if (unmanagedEventCollector == null) {
            unmanagedEventCollector = IGGUnmanagedEventCollector(ModulesManager.eventHub().getGameClient())
        }
        return unmanagedEventCollector!!
    }

    companion object {
        const val VERSION = "v1"
        const val TAG = "IGGEventCollection"
    }
}
