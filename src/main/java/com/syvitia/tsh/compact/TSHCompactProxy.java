package com.syvitia.tsh.compact;

import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;

/**
 * What the help desk needs from the game's SDK: who the player is, the game, and a web SSO token
 * for the help-desk pages (getSSOTokenForWeb, from IGGSSOTokenCompatProxy).
 */
public interface TSHCompactProxy extends IGGSSOTokenCompatProxy {

    String getIGGID();

    String getGameId();
}
