package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.ingamereporting.service.InGameReportSender

/**
 * in game reporting APIs
 */
class IGGInGameReporting {

    private var compatProxy : IGGInGameReportingCompatProxy = IGGInGameReportingDefaultCompatProxy()

    /**
     * Reports rule violations to the in game report server.
     * @param violation The <code>IGGRuleViolation</code> object.
     * @param listener The callback to retrieve the result of the request.
     */
    @Throws(
        RuntimeException::class
    )
    /**
     * Throws NullPointerException, a RuntimeException, when the proxy yields a null game ID or
     * IGGID; no request is sent and the listener is never called.
     */
    fun report(violation: IGGRuleViolation, listener: IGGInGameReportingListener){
        val gameId = compatProxy.gameId!!
        val sender = InGameReportSender(gameId)
        val serverId = IGGConfigurationManager.sharedInstance().configuration().gameDelegate.serverInfo.serverId
        val iggId = compatProxy.IGGID!!
        val charName = IGGConfigurationManager.sharedInstance().configuration().gameDelegate.character.charName
        sender.report(iggId, charName, serverId, violation, listener)
    }

    /**
     * Replaces the default proxy, which reads configuration and the current session anew on every
     * report.
     */
    fun setCompatProxy(proxy: IGGInGameReportingCompatProxy) {
        compatProxy = proxy
    }
}
