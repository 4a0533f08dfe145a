/*
 * Implements the agreement signing calls over the SDK's shared HTTP service. Five calls map onto
 * four paths: two GETs to the assigned path, told apart by the scene query, a GET for status, and
 * POSTs for sign and terminate. get and post copy the given map, add game_id and pass a Callback.
 * The Callback turns connection, HTTP and reply errors into IGGExceptions; otherwise it hands the
 * reply's data object to the lambda. Each public method then builds beans from that JSON and calls
 * its listener.
 */
package com.syvitia.sdk.agreementsigning.service

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus
import com.syvitia.sdk.agreementsigning.bean.IGGAssignedAgreements
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestForTerminationListener
import com.syvitia.sdk.agreementsigning.listener.IGGAssignedAgreementsRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGSigningListener
import com.syvitia.sdk.agreementsigning.listener.IGGStatusRequestListener
import com.syvitia.sdk.agreementsigning.listener.IGGTerminateRequestListener
import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.service.network.http.HTTPException
import com.syvitia.sdk.service.network.http.request.HTTPRequest
import com.syvitia.sdk.service.network.http.response.HTTPResponse
import com.syvitia.sdk.service.request.api.HTTPServiceCallback
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * The agreement signing API of one game on the API gateway. Every request carries the game id
 * and, for the player's own signing, the access key as "access_token" (the gateway knows the game
 * by its id, so the secret key is not sent). Replies are {"error":{"code":0},"data":{...}}.
 */
class AgreementSigningServiceImpl(private val gameId: String, secretKey: String) : AgreementSigningService {

    override fun requestAssignedAgreementsForSetting(listener: IGGAssignedAgreementsRequestListener) {
        get(ASSIGNED, mapOf("scene" to "setting")) { e, data ->
            if (e.isOccurred) {
                listener.onResponse(e, null)
            } else {
                // data is non-null here because Callback always passes an object on success; a
                // missing agreements array gives an empty list.
                listener.onResponse(e, IGGAssignedAgreements().apply { agreements = agreements(data!!.optJSONArray("agreements")) })
            }
        }
    }

    override fun requestStatus(accessKey: String?, listener: IGGStatusRequestListener) {
        get(STATUS, mapOf("access_token" to (accessKey ?: ""))) { e, data ->
            if (e.isOccurred) {
                listener.onResponse(e, null)
                return@get
            }
            val status = IGGAgreementSigningStatus()
            // When the reply has no status field, the value falls back to 1.
            status.iggAgreementSigningStatusValue = data!!.optInt("status", 1)
            // The file is set only when the reply has a file object; otherwise the status carries
            // none.
            data.optJSONObject("file")?.let {
                status.setAgreementSigningFile(IGGAgreementSigningFile().apply {
                    localizedTitle = it.optString("title")
                    localizedCaption = it.optString("caption")
                    localizedActionSign = it.optString("action_sign")
                    agreements = agreements(it.optJSONArray("agreements"))
                })
            }
            listener.onResponse(e, status)
        }
    }

    override fun sign(accessKey: String?, agreements: MutableList<IGGAgreement>, listener: IGGSigningListener) {
        // Only the id and version of each agreement are sent. The body map holds strings, so the
        // array goes as JSON text, such as [{"id":3,"version":"1.2"}].
        val signed = JSONArray()
        for (agreement in agreements) {
            signed.put(JSONObject().put("id", agreement.id).put("version", agreement.version))
        }
        // The reply's data is ignored; only the error tells the listener whether signing
        // succeeded.
        post(SIGN, mapOf("access_token" to (accessKey ?: ""), "agreements" to signed.toString())) { e, _ ->
            listener.onSigned(e)
        }
    }

    /**
     * Uses the same path as the settings request but with scene "signed", and passes the list
     * bare, not wrapped in IGGAssignedAgreements.
     */
    override fun requestAssignedAgreementsForSigned(listener: IGGAssignedAgreementsRequestForTerminationListener) {
        get(ASSIGNED, mapOf("scene" to "signed")) { e, data ->
            listener.onResponse(e, if (e.isOccurred) null else agreements(data!!.optJSONArray("agreements")))
        }
    }

    override fun terminate(accessKey: String, listener: IGGTerminateRequestListener) {
        // Unlike sign, the access key here is non-null by type, so no empty default is applied.
        post(TERMINATE, mapOf("access_token" to accessKey)) { e, _ ->
            listener.onResponse(e)
        }
    }

    /**
     * Always returns a mutable list, empty for a null array. Fields missing from an element fall
     * back to the opt defaults (0, empty string, false), while an element that is not an object
     * makes getJSONObject throw.
     */
    private fun agreements(json: JSONArray?): MutableList<IGGAgreement> {
        val agreements = ArrayList<IGGAgreement>()
        if (json == null) return agreements
        for (i in 0 until json.length()) {
            val o = json.getJSONObject(i)
            agreements.add(IGGAgreement(o.optInt("id"), o.optString("title"), o.optInt("type"), o.optString("version"),
                o.optString("url"), o.optString("localized_name"), o.optInt("inner_version"), o.optBoolean("show_in_setting_page")))
        }
        return agreements
    }

    private fun get(path: String, query: Map<String, String>, done: (IGGException, JSONObject?) -> Unit) {
        // The query is copied into a HashMap before game_id is added, so the caller's read-only
        // map stays untouched and any game_id key in it is overwritten.
        ModulesManager.serviceFactory().getHTTPService().get(path, HashMap(query).apply { put("game_id", gameId) }, null, Callback(done))
    }

    private fun post(path: String, body: Map<String, String>, done: (IGGException, JSONObject?) -> Unit) {
        // post passes null as the query and the map as the body, so game_id travels in the body.
        ModulesManager.serviceFactory().getHTTPService().post(path, null, HashMap(body).apply { put("game_id", gameId) }, Callback(done))
    }

    /**
     * Network failure: 340102; HTTP error or unreadable reply: 340103; error code of the reply:
     * 340104 over that code.
     */
    private class Callback(private val done: (IGGException, JSONObject?) -> Unit) : HTTPServiceCallback {
        override fun onConnectionError(request: HTTPRequest, httpException: HTTPException) {
            LogUtils.e(TAG, "request failed", httpException.throwable)
            done(IGGException.exception("340102", "32"), null)
        }

        override fun onResponse(request: HTTPRequest, response: HTTPResponse) {
            val reply = try {
                if (response.isSuccess) JSONObject(response.body.string) else null
            } catch (e: Exception) {
                LogUtils.e(TAG, "", e)
                null
            }
            if (reply == null) {
                done(IGGException.exception("340103", "20"), null)
                return
            }
            // A missing error object or code reads as -1 and counts as a failure; only an explicit
            // 0 succeeds. For example, code 1001 gives 340104 wrapping an exception with code
            // "1001".
            val code = reply.optJSONObject("error")?.optInt("code", -1) ?: -1
            if (code != 0) {
                done(IGGException.exception("340104", null, "20", IGGException.exception(code.toString())), null)
                return
            }
            // Success always hands over a non-null object, empty when the reply has no data, which
            // the callers' data!! relies on.
            done(IGGException.noneException(), reply.optJSONObject("data") ?: JSONObject())
        }
    }

    /**
     * ASSIGNED serves both agreement lists; the scene query picks which one.
     */
    companion object {
        private const val TAG = "AgreementSigningService"
        private const val ASSIGNED = "/sdk/agreement/v1/assigned"
        private const val STATUS = "/sdk/agreement/v1/status"
        private const val SIGN = "/sdk/agreement/v1/sign"
        private const val TERMINATE = "/sdk/agreement/v1/terminate"
    }
}
