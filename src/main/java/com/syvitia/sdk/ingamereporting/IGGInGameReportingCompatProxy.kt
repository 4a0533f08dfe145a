package com.syvitia.sdk.ingamereporting

/**
 * IGGInGameReporting compat proxy interface.
 */
interface IGGInGameReportingCompatProxy {
    /**
     * Get current GameID
     */
    val gameId: String?

    /**
     * Get current IGGID
     */
    val IGGID: String?
}
