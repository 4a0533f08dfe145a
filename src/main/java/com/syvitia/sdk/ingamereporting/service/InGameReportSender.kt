/*
 * Builds a form with the reporter's and the reported player's details and posts it through the
 * module HTTP service. Each callback path then calls the listener once with the outcome: a network
 * failure, an unsuccessful response or unreadable body, a non-zero business code, or success.
 */
package com.syvitia.sdk.ingamereporting.service

import com.syvitia.sdk.error.IGGException
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.service.network.http.HTTPException
import com.syvitia.sdk.service.network.http.request.HTTPRequest
import com.syvitia.sdk.service.network.http.response.HTTPResponse
import com.syvitia.sdk.service.request.api.HTTPServiceCallback
import com.syvitia.sdk.utils.modules.ModulesManager
import com.syvitia.util.LogUtils
import org.json.JSONObject

/**
 * Sends a reported rule violation of the game to the API gateway (POST /sdk/report/v1/violation,
 * reply {"error":{"code":0},"data":{...}}).
 */
class InGameReportSender(private val gameId: String) {

    fun report(iggId: String, charName: String?, serverId: Int, violation: IGGRuleViolation, listener: IGGInGameReportingListener) {
        val body = HashMap<String, String>()
        body["game_id"] = gameId
        body["iggid"] = iggId
        // A missing character name is sent as an empty field, so the form always carries the key.
        body["char_name"] = charName ?: ""
        body["server_id"] = serverId.toString()
        body["target_iggid"] = violation.IGGID
        body["target_nickname"] = violation.nickname
        // Numeric fields are sent as decimal strings, because the body is a string map.
        body["target_server_id"] = violation.serverId.toString()
        body["type"] = violation.type
        body["content"] = violation.content
        body["remark"] = violation.remark

        ModulesManager.serviceFactory().getHTTPService().post(PATH, null, body, object : HTTPServiceCallback {
            override fun onConnectionError(request: HTTPRequest, httpException: HTTPException) {
                LogUtils.e(TAG, "report failed", httpException.throwable)
                listener.onResult(IGGException.exception(IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_SYSTEM_NETWORK, "32"))
            }

            override fun onResponse(request: HTTPRequest, response: HTTPResponse) {
                if (!response.isSuccess) {
                    listener.onResult(IGGException.exception(IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA, "20"))
                    return
                }
                // A body that is not JSON or lacks error.code is reported like an unsuccessful
                // response, and the parse error is logged.
                val code = try {
                    JSONObject(response.body.string).getJSONObject("error").getInt("code")
                } catch (e: Exception) {
                    LogUtils.e(TAG, "", e)
                    listener.onResult(IGGException.exception(IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_REMOTE_DATA, "20"))
                    return
                }
                if (code == 0) {
                    listener.onResult(IGGException.noneException())
                } else {
                    // A non-zero code becomes the cause of a business error, so the caller can
                    // read the server's code from the nested exception. For example, code 5 is
                    // wrapped as the text "5".
                    listener.onResult(IGGException.exception(IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_BUSINESS, null, "20", IGGException.exception(code.toString())))
                }
            }
        })
    }

    companion object {
        private const val TAG = "InGameReportSender"
        private const val PATH = "/sdk/report/v1/violation"
    }
}
