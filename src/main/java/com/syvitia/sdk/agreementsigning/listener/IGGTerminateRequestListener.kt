/*
 * Called when termination finishes; the exception alone tells the outcome.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGTerminateRequestListener {
    fun onResponse(e: IGGException)
}
