/*
 * Called when signing finishes; the exception tells success or failure.
 */
package com.syvitia.sdk.agreementsigning.listener

import com.syvitia.sdk.error.IGGException

interface IGGSigningListener {
    fun onSigned(e: IGGException)
}
