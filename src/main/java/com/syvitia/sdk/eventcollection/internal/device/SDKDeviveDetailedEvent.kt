package com.syvitia.sdk.eventcollection.internal.device

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import com.syvitia.util.DeviceUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * "sdk.device.detailed": sdk.device's value plus the hardware (sent instead of sdk.device when the
 * config asks for details). The screen is the activity's when there is one.
 */
class SDKDeviveDetailedEvent(context: Context, rule: GenerativeRule) : SDKDeviveEvent(context, rule) {

    override fun eventName(): String {
        return "sdk.device.detailed"
    }

    override fun value(activity: Activity?): JSONObject {
        val value = super.value(activity)
        val screen: Context = activity ?: context
        value.put("api_level", Build.VERSION.SDK_INT)
        value.put("brand", Build.BRAND)
        value.put("device", Build.DEVICE)
        value.put("abis", JSONArray(Build.SUPPORTED_ABIS))
        value.put("display", DeviceUtil.getDeviceDisplay(screen))
        value.put("density", screen.resources.displayMetrics.densityDpi)
        val memory = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(memory)
        value.put("memory", memory.totalMem)
        return value
    }
}
