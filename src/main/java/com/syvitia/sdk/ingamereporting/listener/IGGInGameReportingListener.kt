package com.syvitia.sdk.ingamereporting.listener

import com.syvitia.sdk.error.IGGException

/**
 * Told once whether the report reached the in-game report server; codes are those of
 * IGGInGameReportingErrorCode.
 */
interface IGGInGameReportingListener {
    fun onResult(exception: IGGException)
}
