/*
 * Hears how resetEmailPassword ended, and only the error is passed.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailPasswordResetListener {
    void onResult(IGGException error);
}
