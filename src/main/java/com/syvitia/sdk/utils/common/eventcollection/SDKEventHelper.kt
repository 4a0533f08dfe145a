/*
 * Static helpers that wrap an SDKEvent or raw JSON in an IGGInternalEvent and push it through one
 * shared IGGInternalEventCollection with escalation NONE and importance CRUCIAL. Every helper is
 * @Synchronized on the companion, so the lazy creation of the collection and each push run one at
 * a time. sdkLog and logSSOTokenFailedEvent only build a JSON object and pass it to logEvent. The
 * OAID timing helper takes a separate route, through ModulesManager.eventHub() with a delayed
 * push.
 */
package com.syvitia.sdk.utils.common.eventcollection

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.IGGInternalEventCollection
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils
import org.json.JSONObject

class SDKEventHelper private constructor() {
    companion object {
        /**
         * Public and null until the first push, and created again on the next push if reset to
         * null.
         */
        var collection: IGGInternalEventCollection? = null
        const val TAG = "SDKEventHelper"

        @Synchronized
        fun sdkAPIFailedEvent(value: SDKEvent) {
            if (collection == null) {
                collection = IGGInternalEventCollection()
            }

            // The debug log shows the values as they were before sensitiveData, which changes the
            // caller's SDKEvent in place, so the caller sees processed fields after this returns.
            LogUtils.d(TAG, value.toJson().toString())
            value.sensitiveData()
            val iggEvent = IGGInternalEvent("sdk.api.failed", value.toJson())
            collection?.pushWithPlanB(
                iggEvent,
                IGGEventEscalation.NONE,
                IGGEventImportance.CRUCIAL
            )
        }

        @Synchronized
        fun logEvent(name: String, value: SDKEvent) {
            if (collection == null) {
                collection = IGGInternalEventCollection()
            }

            // Unlike sdkAPIFailedEvent, this overload does not call sensitiveData, so the fields
            // are sent as given.
            val iggEvent = IGGInternalEvent(name, value.toJson())
            collection?.pushWithPlanB(
                iggEvent,
                IGGEventEscalation.NONE,
                IGGEventImportance.CRUCIAL
            )
        }

        @Synchronized
        fun logEvent(name: String, value: JSONObject) {
            if (collection == null) {
                collection = IGGInternalEventCollection()
            }
            val iggEvent = IGGInternalEvent(name, value)

            collection?.pushWithPlanB(
                iggEvent,
                IGGEventEscalation.NONE,
                IGGEventImportance.CRUCIAL
            )
        }

        /**
         * An event named name that carries message as its "msg".
         */
        @Synchronized
        fun sdkLog(name: String, message: String) {
            val json = JSONObject()
            json.put("msg", message)
            // Calling the synchronized logEvent from here takes the same companion lock again,
            // which a JVM monitor allows.
            logEvent(name, json)
        }

        @Synchronized
        fun logSSOTokenFailedEvent(exception: IGGException, tag: String) {
            val json = JSONObject()
            try {
                json.put("module", tag)
                json.put("code", exception.code)
                // The "msg" key carries the exception's baseErrorCode, not a message text.
                json.put("msg", exception.baseErrorCode)
                logEvent("sdk.accout.ssotoken.failover.failed", json)
            } catch (e: Exception) {
                // Failures while building or pushing this event are logged under the "IGGSession"
                // tag and go no further.
                LogUtils.e("IGGSession", "", e)
            }
        }

        @Synchronized
        fun logGenerateOAIDTimeEvent(timeInterval: Long) {
            if (ModulesManager.eventHub() != null) {
                val param = JSONObject()
                try {
                    // If this put fails, the event is still built and sent, just without
                    // elapsed_time.
                    param.put("elapsed_time", timeInterval)
                } catch (e: Exception) {
                    LogUtils.i(TAG, "logGenerateOAIDTimeEvent Exception")
                    LogUtils.d(TAG, "", e)
                }

                val event = IGGInternalEvent("oaid.elapsed_time", param)
                if (ModulesManager.eventHub() != null) {
                    // This goes to the event hub as an SDK client event with IMPORTANT importance,
                    // and eventHub() is checked again before use.
                    ModulesManager.eventHub().delayPush(EventHubClientType.SDK, event, IGGEventEscalation.NONE, IGGEventImportance.IMPORTANT)
                }
            }
        }
    }
}
