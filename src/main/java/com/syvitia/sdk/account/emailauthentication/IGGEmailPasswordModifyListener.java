/*
 * Hears how modifyEmailPassword ended, and only the error is passed.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailPasswordModifyListener {
    void onResult(IGGException error);
}
