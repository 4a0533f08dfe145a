/*
 * Builds the "sdk.device" payload from Build fields, DeviceUtil and sdksParts. The GenerativeRule
 * passed in decides whether the event is sent and records what was sent, so the same event can run
 * once a day or on change. SDKDeviveDetailedEvent starts from this value and adds hardware fields.
 */
package com.syvitia.sdk.eventcollection.internal.device

import android.app.Activity
import android.content.Context
import android.os.Build
import com.syvitia.util.DeviceUtil
import org.json.JSONObject

/**
 * "sdk.device": the device, the app and the SDK parts, sent when its rule says so.
 */
open class SDKDeviveEvent(context: Context, private val rule: GenerativeRule) : AbstractDeviceEvent(context) {

    override fun eventName(): String {
        return "sdk.device"
    }

    /**
     * The activity is not read here; subclasses use it for screen details.
     */
    override fun value(activity: Activity?): JSONObject {
        val value = JSONObject()
        value.put("os", "android")
        value.put("os_version", Build.VERSION.RELEASE)
        value.put("manufacturer", Build.MANUFACTURER)
        value.put("model", Build.MODEL)
        value.put("language", DeviceUtil.getLanguage(context))
        value.put("country", DeviceUtil.getCountryCode(context))
        value.put("timezone", DeviceUtil.getTimeZoneOffset().toDouble())
        value.put("package", DeviceUtil.getAppPackageName(context))
        value.put("app_version", DeviceUtil.getAppVersionName(context))
        value.put("app_version_code", DeviceUtil.getAppVersionCode(context))
        value.put("sdks", sdksParts())
        return value
    }

    /**
     * With GeneralGenerativeRule, any change in this value, such as app version or language, makes
     * the event due again.
     */
    override fun shouldGenerate(value: JSONObject): Boolean {
        return rule.shouldGenerate(value)
    }

    override fun update(value: JSONObject) {
        rule.update(value)
    }
}
