package com.syvitia.sdk.account.emailauthentication;

/**
 * What the password dialogs put into their page address, asked each time a dialog is shown.
 */
public interface IGGEmailPasswordDialogCompatProxy {
    String getAccessKey();

    String getGameId();

    String getLang();
}
