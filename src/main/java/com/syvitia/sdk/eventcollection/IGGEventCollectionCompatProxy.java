package com.syvitia.sdk.eventcollection;

/**
 * What the game tells the event collection about the player (IGGEventCollection.setCompatProxy):
 * every packet's context carries these ids, and the level and name filters match the IGG id
 * against the VIP list.
 */
public interface IGGEventCollectionCompatProxy {

    String getIGGID();

    String getGameId();
}
