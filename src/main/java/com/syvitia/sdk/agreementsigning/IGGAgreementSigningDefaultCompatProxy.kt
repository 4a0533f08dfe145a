/*
 * Supplies the agreement-signing ids and keys from global state on every read. The game id and
 * secret key come from the configuration singleton. The access key and IGG id come from the
 * current session and are null when no session exists.
 */
package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager

class IGGAgreementSigningDefaultCompatProxy : IGGAgreementSigningCompatProxy {

    override val gameId: String
        get() = IGGConfigurationManager.sharedInstance().configuration().gameId ?: ""

    override val accessKey: String?
        get() = IGGSessionManager.sharedInstance().currentSession()?.accesskey

    override val iGGID: String?
        get() = IGGSessionManager.sharedInstance().currentSession()?.iggId

    override val secretKey: String?
        get() = IGGConfigurationManager.sharedInstance().configuration().secretKey

}
