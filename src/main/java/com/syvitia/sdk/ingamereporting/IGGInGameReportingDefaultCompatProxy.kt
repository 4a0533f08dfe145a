/*
 * Supplies the game ID and IGG ID for in-game reports by reading the shared configuration and
 * current session again on every access.
 */
package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager

class IGGInGameReportingDefaultCompatProxy : IGGInGameReportingCompatProxy {
    override val gameId: String?
        get() = IGGConfigurationManager.sharedInstance().configuration().gameId

    /**
     * If this is null, IGGInGameReporting.report throws, because it reads the value with !!.
     */
    override val IGGID: String?
        get() = IGGSessionManager.sharedInstance().currentSession().iggId
}
