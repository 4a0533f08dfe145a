package com.syvitia.sdk.account.friends;

/**
 * What the friends requests read from the game's session and configuration, asked each time a
 * request is sent.
 */
public interface IGGFriendsCompatProxy {
    String getAccessKey();

    String getGameId();
}
