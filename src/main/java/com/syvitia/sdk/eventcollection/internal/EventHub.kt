/*
 * Routes event collection between three clients whose lifetimes it controls. onPreInit stores
 * context and configuration and subscribes to the primary app config and main activity
 * notifications. onNotification then calls start, which builds the SDK and game clients once and
 * replays what delayPush queued, or calls updateActivity. Until start succeeds, delayPush queues
 * events and getDefaultClient lazily builds a fallback client. IGG id, game id and session changes
 * go to the SDK and game clients only, and onDestroy tears all three down so a later start can
 * build them again. Building, queueing and teardown are @Synchronized on the hub, while the two
 * built clients are volatile so their getters read them without the lock.
 */
package com.syvitia.sdk.eventcollection.internal

import android.app.Activity
import android.content.Context
import com.syvitia.sdk.IGGConfiguration
import com.syvitia.sdk.IGGNotification
import com.syvitia.sdk.IGGNotificationCenter
import com.syvitia.sdk.bean.IGGPrimaryAppConfig
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.eventcollection.bean.IGGEventEscalation
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance
import com.syvitia.sdk.eventcollection.internal.bean.AWSKinesisStreamConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventCollectionConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventHubClientType
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitConfig
import com.syvitia.sdk.eventcollection.internal.bean.EventLimitWithIGGIDConfig
import com.syvitia.sdk.eventcollection.internal.bean.IGGInternalEvent
import com.syvitia.sdk.eventcollection.internal.client.DefaultEventHubClient
import com.syvitia.sdk.eventcollection.internal.client.EventHubClient
import com.syvitia.sdk.eventcollection.internal.client.GameEventHubClient
import com.syvitia.sdk.eventcollection.internal.client.SDKEventHubClient
import com.syvitia.sdk.eventcollection.internal.core.EventCollectionContext
import com.syvitia.sdk.eventcollection.internal.filter.EventFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventLevelFilter
import com.syvitia.sdk.eventcollection.internal.filter.EventNameFilter
import com.syvitia.sdk.eventcollection.internal.packet.EventPacketContextProvider
import com.syvitia.sdk.eventcollection.internal.trigger.UploadingTrigger
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent
import com.syvitia.sdk.utils.modules.Module
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.DeviceUtil
import com.syvitia.util.LogUtils
import com.syvitia.util.VersionUtil

/**
 * The event hub (ModulesManager.eventHub()). When the primary app config brings a valid "ec"
 * section, it builds the SDK client ("sdk." events, device events) and the game client ("game."
 * events), each with its stream, upload trigger and level and name filters from that config, and
 * tells them of IGG id, game id and session changes. Events handed over by type before then
 * (delayPush) wait for the client. Until then the SDK's own events go to the default client
 * (getDefaultClient), on the SDK's built-in stream.
 */
class EventHub : Module, IGGNotificationCenter.Observer {

    /**
     * Null until onPreInit; getDefaultClient and start return without doing anything while it is
     * null.
     */
    private var context: Context? = null
    private var configuration: IGGConfiguration? = null
    private var activity: Activity? = null

    /**
     * Volatile because setProxy writes it without taking the hub's lock, while the clients read it
     * through proxy.
     */
    @Volatile
    private var compatProxy: IGGEventCollectionCompatProxy? = null

    /**
     * Non-null only from a successful start until onDestroy; start also uses it to tell that the
     * clients are already built.
     */
    @Volatile
    private var sdkClient: EventHubClient? = null

    @Volatile
    private var gameClient: EventHubClient? = null
    private var defaultClient: EventHubClient? = null
    /**
     * Events queued by delayPush while sdkClient is null; start sends them in arrival order, then
     * clears the list.
     */
    private val delayedEvents = ArrayList<DelayedEvent>()

    /**
     * What the clients see of the player: the game's compat proxy once set, else the IGG id the
     * account area tracked and the configured game id.
     */
    private val proxy = object : IGGEventCollectionCompatProxy {
        // A non-null value from the compat proxy wins; if no proxy is set or it returns null, the
        // tracker's id is used, which onIGGIdChange keeps current.
        override fun getIGGID(): String? {
            return compatProxy?.getIGGID() ?: EventCollectionContext.tracker.iggId
        }

        override fun getGameId(): String? {
            return compatProxy?.getGameId() ?: configuration?.gameId
        }
    }

    fun getGameClient(): EventHubClient? {
        return gameClient
    }

    fun getSDKClient(): EventHubClient? {
        return sdkClient
    }

    fun setProxy(proxy: IGGEventCollectionCompatProxy?) {
        compatProxy = proxy
    }

    /**
     * Drops what every stream has not uploaded yet.
     */
    @Synchronized
    fun purgeBuffer() {
        sdkClient?.purgeBuffer()
        gameClient?.purgeBuffer()
        defaultClient?.purgeBuffer()
    }

    /**
     * Sends the event through the client of the type, or keeps it until that client is built.
     */
    @Synchronized
    fun delayPush(type: EventHubClientType, event: IGGInternalEvent, escalation: IGGEventEscalation, importance: IGGEventImportance) {
        // Only the SDK type maps to a client here, which is why start replays every delayed event
        // through the SDK client.
        val client = when (type) {
            EventHubClientType.SDK -> sdkClient
        }
        // Null before start succeeds and again after onDestroy, so events keep queueing across a
        // destroy until the next start.
        if (client == null) {
            LogUtils.d(TAG, "delay ${event.name}")
            delayedEvents.add(DelayedEvent(event, escalation, importance))
            return
        }
        client.send(event, escalation, importance)
    }

    /**
     * The client on the SDK's built-in stream (no filters, a daily device event), made at the first
     * call; null before the SDK is pre-initialized.
     */
    @Synchronized
    fun getDefaultClient(): EventHubClient? {
        // Before onPreInit there is no context, so nothing is built and callers get null.
        val context = context ?: return null
        if (defaultClient == null) {
            // Built without filters or limits and with no client IP; it takes the activity current
            // now, and later ones reach it through updateActivity.
            defaultClient = DefaultEventHubClient(
                activity = activity,
                context = context,
                triggerManager = UploadingTrigger(UploadingTrigger.DEFAULT_EDGES),
                provider = EventPacketContextProvider(proxy),
                ip = null,
                gameVersionName = DeviceUtil.getAppVersionName(context),
                eventLimitConfig = null,
                vipsEventLimitConfig = null,
                proxy = proxy
            )
        }
        return defaultClient
    }

    /**
     * Builds the clients from the first primary app config whose "ec" section is valid.
     */
    @Synchronized
    private fun start(appConfig: IGGPrimaryAppConfig) {
        val context = context ?: return
        // Once the clients exist, further primary app config notifications are ignored; onDestroy
        // clears sdkClient so a later start can build again.
        if (sdkClient != null) {
            return
        }
        val metaData = appConfig.metaData
        val gameVersionName: String? = DeviceUtil.getAppVersionName(context)
        // A null metadata or version name is checked as an empty string, so the verification
        // decides instead of a null failing.
        if (!AWSKinesisStreamConfig.verifyEventCollection(metaData ?: "", gameVersionName ?: "")) {
            LogUtils.w(TAG, "no valid event collection config, the clients are not built.")
            return
        }
        val sdk: EventHubClient
        val game: EventHubClient
        // Both clients are built into locals first, so if either constructor throws, neither field
        // is set and a later config can try again.
        try {
            val streams = AWSKinesisStreamConfig.create(metaData)
            val config = EventCollectionConfig.create(metaData, VersionUtil.getIGGSDKVersion(), gameVersionName)
            val provider = EventPacketContextProvider(proxy)
            sdk = SDKEventHubClient(
                activity = activity,
                context = context,
                stream = AWSDefaultKinesisStream(streams.generateSdkStreamConfig()),
                triggerManager = UploadingTrigger(config.sdkEdges),
                filters = filters(config.sdkLimit, config.vipsLimit),
                provider = provider,
                ip = appConfig.clientIP,
                gameVersionName = gameVersionName,
                eventLimitConfig = config.sdkLimit,
                vipsEventLimitConfig = config.vipsLimit,
                proxy = proxy
            )
            // Unlike the SDK client, the game client gets no activity, and updateActivity never
            // passes it one.
            game = GameEventHubClient(
                context = context,
                stream = AWSDefaultKinesisStream(streams.generateGameStreamConfig()),
                triggerManager = UploadingTrigger(config.gameEdges),
                filters = filters(config.gameLimit, config.vipsLimit),
                provider = provider,
                ip = appConfig.clientIP,
                gameVersionName = gameVersionName,
                eventLimitConfig = config.gameLimit,
                vipsEventLimitConfig = config.vipsLimit,
                proxy = proxy
            )
        } catch (e: Exception) {
            LogUtils.e(TAG, "event collection config not usable", e)
            return
        }
        // Set before onEventHubInit and the replay, so a delayPush made during them goes straight
        // to the client instead of the queue.
        sdkClient = sdk
        gameClient = game
        LogUtils.i(TAG, "event hub clients built")
        sdk.onEventHubInit()
        game.onEventHubInit()
        // Replayed through the SDK client only, matching delayPush, which queues only for the SDK
        // type.
        for (delayed in delayedEvents) {
            sdk.send(delayed.event, delayed.escalation, delayed.importance)
        }
        delayedEvents.clear()
    }

    private fun filters(limit: EventLimitConfig, vipsLimit: EventLimitWithIGGIDConfig): ArrayList<EventFilter> {
        return arrayListOf(EventLevelFilter(proxy, limit, vipsLimit), EventNameFilter(proxy, limit, vipsLimit))
    }

    @Synchronized
    private fun updateActivity(activity: Activity?) {
        // The game client is left out; only the SDK and default clients hold an activity.
        this.activity = activity
        sdkClient?.updateActivity(activity)
        defaultClient?.updateActivity(activity)
    }

    /**
     * The default client is left out, so id and session changes never reach it.
     */
    private fun clients(): List<EventHubClient> {
        return listOfNotNull(sdkClient, gameClient)
    }

    override fun onNotification(notification: IGGNotification?) {
        when (notification?.name) {
            // An object of another type is dropped silently and start is not called.
            PRIMARY_APP_CONFIG -> (notification.`object` as? LoadedPrimaryAppConfigEvent)?.let {
                start(it.primaryAppConfig)
            }
            // An object that is not an Activity is passed on as null, clearing the stored
            // activity.
            MAIN_ACTIVITY -> updateActivity(notification.`object` as? Activity)
        }
    }

    /////////////////////////////  Module  /////////////////////////////

    override fun onPreInit(context: Context, configuration: IGGConfiguration) {
        this.context = context
        this.configuration = configuration
        activity = configuration.mainActivity
        ModulesManager.notificationCenter().addObserver(PRIMARY_APP_CONFIG, this)
        ModulesManager.notificationCenter().addObserver(MAIN_ACTIVITY, this)
    }

    override fun onAsyncInit() {
    }

    override fun onInitFinish() {
    }

    /**
     * The clients are let go; the next initialize builds them again from its app config.
     */
    @Synchronized
    override fun onDestroy() {
        ModulesManager.notificationCenter().removeObserver(PRIMARY_APP_CONFIG, this)
        ModulesManager.notificationCenter().removeObserver(MAIN_ACTIVITY, this)
        // Each client is destroyed before the fields are cleared; the delayed-event list and
        // context are kept, so queued events wait for the next start.
        for (client in clients()) {
            client.onDestroy()
        }
        defaultClient?.onDestroy()
        sdkClient = null
        gameClient = null
        defaultClient = null
    }

    override fun onGameIdChange(oldGameId: String?, newGameId: String?) {
        for (client in clients()) {
            // A null new id is passed on as an empty string; the IGG id and session id changes
            // below do the same.
            client.onGameIdChanged(oldGameId, newGameId ?: "")
        }
    }

    override fun onIGGIdChange(oldIGGId: String?, newIGGId: String?) {
        // The tracker is set before the clients are told, so when no compat proxy overrides it,
        // proxy.getIGGID already returns the new id while they handle the change.
        EventCollectionContext.tracker.iggId = newIGGId ?: ""
        for (client in clients()) {
            client.onIGGIdChanged(oldIGGId, newIGGId ?: "")
        }
    }

    override fun onSessionIdChange(oldSessionId: String?, newSessionId: String?) {
        for (client in clients()) {
            client.onSessionIdChange(oldSessionId, newSessionId ?: "")
        }
    }

    private class DelayedEvent(
        val event: IGGInternalEvent,
        val escalation: IGGEventEscalation,
        val importance: IGGEventImportance
    )

    companion object {
        private const val TAG = "EventHub"
        private const val PRIMARY_APP_CONFIG = "primary_app_config_notification"
        private const val MAIN_ACTIVITY = "main_activity_setted"
    }
}
