package com.syvitia.sdk.account.emailauthentication.compat;

/**
 * What the email authentication reads from the game's session and configuration, asked each time
 * a request is built.
 */
public interface IGGEmailVerficationCodeSenderCompatProxy {
    String getSecretKey();

    String getAccesskey();

    String getGameId();
}
