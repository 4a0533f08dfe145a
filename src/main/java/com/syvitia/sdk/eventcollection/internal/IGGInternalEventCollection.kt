package com.syvitia.sdk.eventcollection.internal

import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

/**
 * The SDK's own events (SDKEventHelper).
 */
class IGGInternalEventCollection {

    /**
     * Through the hub's SDK client once the event collection config is loaded; before that (or
     * when the config has none) plan B: the hub's default client on the SDK's built-in stream.
     * Dropped with a warning before the SDK is pre-initialized.
     */
    fun pushWithPlanB(event: IGGInternalEvent, escalation: IGGEventEscalation, importance: IGGEventImportance) {
        val hub = ModulesManager.eventHub()
        val client = hub?.getSDKClient() ?: hub?.getDefaultClient()
        if (client == null) {
            LogUtils.w(TAG, "Event Collection is not ready yet, ${event.name} dropped.")
            return
        }
        client.send(event, escalation, importance)
    }

    companion object {
        private const val TAG = "IGGInternalEventCollection"
    }
}
