package com.syvitia.sdk.eventcollection.internal.core

/**
 * What the event collection learns from the rest of the SDK: the account area tells the tracker
 * the player's IGG id (IGGAccountSession.setIGGId), and the hub does when the session manager's
 * player changes; the hub uses it while the game has given no compat proxy.
 */
object EventCollectionContext {
    val tracker = EventTracker()
}
