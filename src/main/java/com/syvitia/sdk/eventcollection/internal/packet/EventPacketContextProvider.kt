/*
 * Gathers the identifiers for an event context from the proxy, the data center module and the IDs
 * manager. Each property reads its source anew on every access; if the read throws, it logs the
 * exception and yields an empty string. createEventPacketContext reads each property once and
 * packs the values into an EventPacketContext.
 */
package com.syvitia.sdk.eventcollection.internal.packet

import com.syvitia.sdk.IGGIdsManager
import com.syvitia.sdk.eventcollection.IGGEventCollectionCompatProxy
import com.syvitia.sdk.utils.modules.DataCenterModule
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils

class EventPacketContextProvider(val proxy: IGGEventCollectionCompatProxy?) {

    val IGGID: String?
        get() = try {
            // A null proxy yields null here rather than an empty string.
            proxy?.getIGGID()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    val gameId: String?
        get() = try {
            proxy?.getGameId()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    val UDID: String?
        get() = try {
            ModulesManager.dataCenterModule().getGuestDeviceId()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    val sessionId: String?
        get() = try {
            DataCenterModule.getSessionId()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    val UIID: String?
        get() = try {
            IGGIdsManager.sharedInstance().getUIID()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    val ADID: String?
        get() = try {
            IGGIdsManager.sharedInstance().getADID()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    val OAID: String?
        get() = try {
            IGGIdsManager.sharedInstance().getOAID()
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
            ""
        }

    fun createEventPacketContext(): EventPacketContext {
        try {
            val iggid = this.IGGID
            val gameId = this.gameId
            val uiid = this.UIID
            val udid = this.UDID
            val adid = this.ADID
            val oaid = this.OAID
            var sessionId = this.sessionId
            // Only the session ID is forced to an empty string; other null values pass through
            // unchanged.
            if (sessionId == null) {
                sessionId = ""
            }
            return EventPacketContext(iggid, gameId, uiid, udid, adid, oaid, sessionId)
        } catch (e: java.lang.Exception) {
            LogUtils.e("AWSKinesisStream", "", e)
        }
        // Fallback when building the context throws: every field is empty, with oaid and sessionId
        // taking their empty defaults.
        return EventPacketContext("", "", "", "", "")
    }

}
