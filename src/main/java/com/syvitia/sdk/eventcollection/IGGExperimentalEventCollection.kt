package com.syvitia.sdk.eventcollection

import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

/**
 * The event collection's parts still being tried out: the log collector, whose messages go to
 * the game's stream as "_.log" events.
 */
class IGGExperimentalEventCollection {

    private var logCollector: IGGLogCollector? = null

    /**
     * Created once and cached with the game client the hub had on the first call, as
     * IGGEventCollection.eventCollector() does.
     */
    fun logCollector(): IGGLogCollector {
        if (ModulesManager.eventHub().getGameClient() == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet.")
        }

        if (logCollector == null) {
            logCollector = IGGLogCollector(ModulesManager.eventHub().getGameClient())
        }
        return logCollector!!
    }

    companion object {
        const val TAG = "IGGExperimentalEventCollection"
    }
}
