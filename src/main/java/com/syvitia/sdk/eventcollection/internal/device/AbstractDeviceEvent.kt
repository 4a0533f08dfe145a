/*
 * Defines the base for device events. Subclasses supply the event name, a JSON value built from an
 * optional Activity, a shouldGenerate rule and an update step for a sent value. generate always
 * wraps the current value in an IGGInternalEvent. generateByCondition builds the value once and
 * returns null when the rule rejects it.
 */
package com.syvitia.sdk.eventcollection.internal.device

import android.app.Activity
import android.content.Context
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.bean.RawEvent
import com.syvitia.sdk.utils.common.SDKMetaUtil
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils
import org.json.JSONException
import org.json.JSONObject

abstract class AbstractDeviceEvent(val context: Context) {
    companion object {
        private const val TAG = "AbstractDeviceEvent"
        /**
         * Fixed escalation and importance that callers pass when sending device and session
         * events.
         */
        val ESCALATION: IGGEventEscalation = IGGEventEscalation.LEVEL_2
        val IMPORTANCE: IGGEventImportance = IGGEventImportance.CRUCIAL
    }

    abstract fun eventName(): String
    abstract fun value(activity: Activity?): JSONObject
    abstract fun shouldGenerate(value: JSONObject): Boolean
    abstract fun update(value: JSONObject)

    open fun generate(activity: Activity?): RawEvent {
        LogUtils.d(TAG, "generate")
        return IGGInternalEvent(eventName(), value(activity))
    }

    open fun generateByCondition(activity: Activity?): RawEvent? {
        LogUtils.d(TAG, "generateByCondition")
        // The value is computed once and reused in the event, so the value checked is exactly the
        // one sent.
        val newValue = value(activity)
        return if (shouldGenerate(newValue)) {
            IGGInternalEvent(eventName(), newValue)
        } else {
            null
        }
    }

    @Throws(JSONException::class)
    protected open fun sdksParts(): JSONObject {
        // Reads SDK metadata from the context module; when there is no module, null is passed to
        // SDKMetaUtil.getJson, and the method is declared to throw JSONException.
        val sdks = SDKMetaUtil.getJson(ModulesManager.contextModule()?.sdkMeta)
        return sdks
    }
}
