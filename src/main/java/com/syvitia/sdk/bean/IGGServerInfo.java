package com.syvitia.sdk.bean;

/**
 * The game server the player is on, as the game delegate reports it.
 */
public class IGGServerInfo {
    private final int serverId;

    public IGGServerInfo(int serverId) {
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }
}
