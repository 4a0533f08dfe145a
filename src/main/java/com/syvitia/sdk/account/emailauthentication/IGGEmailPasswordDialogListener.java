package com.syvitia.sdk.account.emailauthentication;

/**
 * Told when a password dialog is closed.
 */
public interface IGGEmailPasswordDialogListener {
    void onClose();
}
