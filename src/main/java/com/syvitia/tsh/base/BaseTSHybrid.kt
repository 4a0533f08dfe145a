/*
 * Shared core of the support hybrid: it holds the repayment handler, the appearance, the in-game
 * notification switch and the version, and it routes incoming push messages. Both raw-payload
 * overloads accept only payloads with an "m_crm" key, build a NotificationPayload from them, and
 * hand it to the NotificationPayload overload. That overload sets up PushBridge, offers the
 * message to listeners over EventBus, then either shows a notification or passes it to the game,
 * depending on foreground state. The notification factory depends on whether the compact proxy has
 * both an IGG id and a game id, and on the subclass's type.
 */
package com.syvitia.tsh.base

import tshybrid.internal.core.event.EventBus
import tshybrid.internal.core.push.PushBridge
import tshybrid.internal.core.notification.ActivityNotificationFactory
import tshybrid.internal.core.notification.NotificationFactory2
import tshybrid.internal.core.notification.NotificationPayload
import tshybrid.internal.core.notification.DialogNotificationFactory
import tshybrid.internal.core.notification.DefaultNotificationFactory
import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.syvitia.sdk.payment.IIGGRepayment
import com.syvitia.tsh.TSHUnreadMessageCountCallback
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig
import com.syvitia.tsh.bean.IGGTSHybridAppearance
import com.syvitia.tsh.compact.TSHCompactProxy
import com.syvitia.tsh.compact.TSHCompactProxyManager
import com.syvitia.tsh.core.IGGTSHVersion
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil
import org.json.JSONException
import org.json.JSONObject

abstract class BaseTSHybrid {
    companion object {
        const val TAG = "BaseTSHybrid"
        const val TYPE_ACTIVITY = "TYPE_ACTIVITY"
        const val TYPE_DIALOG = "TYPE_DIALOG"
    }

    /**
     * Set only through registerRepayment, and destroyed and cleared by destroy.
     */
    var repayment: IIGGRepayment? = null
        private set
    var appearanceValue: IGGTSHybridAppearance? = null
    /**
     * False by default, so a foreground message that no controller takes shows no notification
     * unless this is turned on.
     */
    var enableNotificationsInGame = false
    /**
     * Fixed when the object is built, because the setter is private.
     */
    var version: IGGTSHVersion = IGGTSHVersion("v1.6.0", 52)
        private set

    abstract val type: String

    /**
     * Get TSH version name
     */
    val versionName: String
        get() = version.generalName

    /**
     * Destroy IGGTSHybrid
     */
    open fun destroy() {
        repayment?.destroy()
        repayment = null
    }

    /**
     * Order matters here: PushBridge is set up before anything else. The EventBus post always
     * happens first, even in the background, where its result is only logged.
     */
    open fun didReceiveRemoteNotifications(application: Application, config: NotificationPayload) {
        PushBridge.instance.setup(application)
        // Let a listening controller receive the notification first
        val notifyControllerResult = notifyController(config)
        Log.d(TAG, "notifyControllerResult:$notifyControllerResult")

        // App is in background
        if (!isAppInForeground(application)) {
            // In the background a notification is always shown, whether or not a controller took
            // the message.
            notification(application, config)
            return
        }
        // App is in foreground and no controller took the notification
        if (!notifyControllerResult) {
            // In the foreground with no taker, the notification is optional, but
            // handleNotificationInGame always runs. It does nothing in this class, and any
            // exception from an override is caught here.
            if (enableNotificationsInGame) {
                notification(application, config)
            }
            try {
                handleNotificationInGame(application, config)
            } catch (e: Exception) {
                Log.e(TAG, "handleNotificationInGame", e)
            }
        }
    }

    /**
     * Handle received push messages
     *
     * @return true if the payload is a support notification
     */
    fun didReceiveRemoteNotifications(
        application: Application,
        payload: Map<String, String>?,
        notificationConfig: IGGTSHybirdNotificationConfig?
    ): Boolean {
        Log.d(TAG, "didReceiveRemoteNotifications")
        // Check parameters
        if (payload == null) {
            return false
        }

        // Payloads without "m_crm" are not support messages; they get false and are not touched. A
        // missing "msg" or "m_title" gives a null content or title.
        if (payload.containsKey("m_crm")) {
            val config = NotificationPayload()
            config.content = payload["msg"]
            config.title = payload["m_title"]
            // Without a notification config, both icons are 0 and the launch activity name is
            // empty.
            config.smallIcon = notificationConfig?.getSmallIcon() ?: 0
            config.largeIcon = notificationConfig?.getLargeIcon() ?: 0
            config.launchActivityName = notificationConfig?.getLaunchActivityName() ?: ""

            var questionId = ""
            val m_crm = payload["m_crm"]
            // Here "m_crm" is JSON text. If it cannot be parsed or has no "id", questionId stays
            // "", and the method still returns true.
            if (!TextUtils.isEmpty(m_crm)) {
                try {
                    val `object` = JSONObject(m_crm)
                    if (!`object`.isNull("id")) {
                        questionId = `object`.getString("id")
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "", e)
                }
            }
            config.questionId = questionId
            didReceiveRemoteNotifications(application, config)
            return true
        }
        return false
    }

    /**
     * The reads of "msg" and "m_title" sit outside any try, so a JSONException from them reaches
     * the caller as declared.
     */
    @Throws(JSONException::class)
    fun didReceiveRemoteNotifications(
        application: Application,
        payload: JSONObject?,
        notificationConfig: IGGTSHybirdNotificationConfig?
    ): Boolean {
        // Check parameters
        if (payload == null) {
            return false
        }
        // has() is true even when "m_crm" is JSON null. The isNull check below then skips the id
        // and questionId stays "".
        if (payload.has("m_crm")) {
            val config = NotificationPayload()
            if (!payload.isNull("msg")) {
                config.content = payload.getString("msg")
            }
            if (!payload.isNull("m_title")) {
                config.title = payload.getString("m_title")
            }
            config.smallIcon = notificationConfig?.getSmallIcon() ?: 0
            config.largeIcon = notificationConfig?.getLargeIcon() ?: 0
            config.launchActivityName = notificationConfig?.getLaunchActivityName() ?: ""

            var questionId = ""
            if (!payload.isNull("m_crm")) {
                try {
                    // In this overload "m_crm" must be a nested object. If it is a string,
                    // getJSONObject throws, the exception is caught, and questionId stays "".
                    val m_crm = payload.getJSONObject("m_crm")
                    if (!m_crm.isNull("id")) {
                        questionId = m_crm.getString("id")
                    }
                } catch (e: java.lang.Exception) {
                    Log.e(TAG, "", e)
                }
            }
            config.questionId = questionId
            didReceiveRemoteNotifications(application, config)
            return true
        }
        return false
    }

    open fun handleNotificationInGame(application: Application, config: NotificationPayload) {
    }

    open fun isAppInForeground(application: Application): Boolean {
        return try {
            // Any exception counts as background, so the caller then shows a notification.
            SDKBackgroundUtil.isIGGSDKAppInForeground(application)
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "", e)
            false
        }
    }

    /**
     * Ready means a compact proxy is set and it returns a non-empty IGG id and a non-empty game
     * id. The proxy is looked up again for each read.
     */
    open fun isReady(): Boolean {
        if (TSHCompactProxyManager.sharedInstance().getTSHCompactProxy() == null) {
            return false
        }
        val iggId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getIGGID()
        val gameId = TSHCompactProxyManager.sharedInstance().getTSHCompactProxy()?.getGameId()
        return !TextUtils.isEmpty(iggId) && !TextUtils.isEmpty(gameId)
    }

    open fun notification(application: Application, config: NotificationPayload) {
        val notification = notificationFactory()
        notification.show(application, config, appearanceValue)
    }

    /**
     * When ready, TYPE_DIALOG gives DialogNotificationFactory and any other type gives
     * ActivityNotificationFactory; when not ready, DefaultNotificationFactory is used whatever the
     * type.
     */
    fun notificationFactory(): NotificationFactory2 {
        if (isReady()) {
            Log.d(TAG, "isReady")

            if (TYPE_DIALOG == type) {
                Log.d(TAG, "TSHDialogNotificationImpl")
                return DialogNotificationFactory()
            } else {
                Log.d(TAG, "TSHActivityNotificationImpl")
                return ActivityNotificationFactory()
            }
        } else {
            Log.d(TAG, "DefaultNotificationFactory")
            return DefaultNotificationFactory()
        }
    }

    /**
     * Only non-empty fields are added, so a payload with no title, content or question id posts
     * "{}". The boolean from EventBus.post is treated as "a controller took it".
     */
    open fun notifyController(config: NotificationPayload): Boolean {
        val eventObj = JSONObject()
        try {
            if (!TextUtils.isEmpty(config.title)) {
                eventObj.put("title", config.title)
            }
            if (!TextUtils.isEmpty(config.content)) {
                eventObj.put("content", config.content)
            }
            if (!TextUtils.isEmpty(config.questionId)) {
                eventObj.put("question_id", config.questionId)
            }
        } catch (e: Exception) {
            Log.e(TAG, "notifyController", e)
        }
        return EventBus.post(
            "ACTION_TSH_NOTIFICATION",
            eventObj.toString()
        )
    }

    /**
     * Register repayment handler
     *
     * @param repayment
     */
    fun registerRepayment(repayment: IIGGRepayment) {
        this.repayment = repayment
    }

    /**
     * Set support panel UI settings
     *
     * @param appearance
     */
    fun setAppearance(appearance: IGGTSHybridAppearance?) {
        appearanceValue = appearance
    }

    /**
     * Turn on or off TSH push notifications in the game
     *
     * @param enabled
     */
    fun setNotificationsEnabledInGame(enabled: Boolean) {
        enableNotificationsInGame = enabled
    }

    /**
     * Set TSH compact proxy
     *
     * @param compactProxy
     */
    fun setTSHCompactProxy(compactProxy: TSHCompactProxy) {
        // Stored in the shared manager, not on this object, so it is what isReady reads.
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(compactProxy)
    }

    /**
     * Set UnreadMessageCountCallback callback
     *
     * @param unreadMessageCountCallback
     */
    fun setUnreadMessageCountCallback(unreadMessageCountCallback: TSHUnreadMessageCountCallback) {
        PushBridge.instance.setUnreadMessageCountCallback(unreadMessageCountCallback)
    }
}
