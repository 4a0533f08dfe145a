/*
 * Activity-style support front end built on BaseTSHybrid and reached through a lazily created
 * singleton. Each show method first calls PushBridge.instance.prepare(), then either opens the
 * panel through TSHybridWebViewController, using the icons and header colour from the current
 * appearance, or starts the intent for one ticket. destroy() releases the base state and drops the
 * singleton, so the next sharedInstance() builds a new one.
 */
package com.syvitia.tsh

import tshybrid.internal.core.push.PushBridge
import android.app.Activity
import com.syvitia.tsh.base.BaseTSHybrid
import com.syvitia.tsh.ui.TSHybridWebViewController
import com.syvitia.tsh.utils.IGGTSHIntentHelper

/**
 * Support SDK
 */
class IGGTSHybrid : BaseTSHybrid() {
    companion object {
        const val TAG = "IGGTSHybrid"

        private var instance: IGGTSHybrid? = null

        /**
         * Get IGGTSHybrid Singleton
         */
        @JvmStatic
        @Synchronized
        fun sharedInstance(): IGGTSHybrid {
            if (instance == null) {
                instance = IGGTSHybrid()
            }
            return instance!!
        }
    }

    /**
     * TYPE_ACTIVITY makes notificationFactory pick ActivityNotificationFactory whenever isReady is
     * true.
     */
    override val type: String
        get() = TYPE_ACTIVITY

    /**
     * Display support panel
     *
     * @param activity
     */
    fun showPanel(activity: Activity) {
        PushBridge.instance.prepare()
        TSHybridWebViewController.show(activity,
            appearanceValue?.getBackBtnIcon(),
            appearanceValue?.getExitBtnIcon(),
            appearanceValue?.getHeaderBackgroundColor())
    }

    /**
     * Display specific ticket panel
     *
     * @param activity
     * @param ticketId
     */
    fun showTicketPanel(activity: Activity, ticketId: String) {
        PushBridge.instance.prepare()
        activity.startActivity(IGGTSHIntentHelper.getTicketPanel(activity, ticketId, appearanceValue))
    }

    /**
     * Close support panel
     */
    fun closePanel() {
        TSHybridWebViewController.close()
    }

    override fun destroy() {
        super.destroy()
        // After this, sharedInstance() returns a new object, and any appearance, repayment or
        // in-game notification setting is back at its default.
        instance = null
    }
}
