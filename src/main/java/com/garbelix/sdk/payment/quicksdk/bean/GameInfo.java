package com.garbelix.sdk.payment.quicksdk.bean;

import com.quicksdk.entity.GameRoleInfo;

/**
 * The game's side of a QuickSDK payment: the role that pays.
 */
public class GameInfo {
    private final GameRoleInfo gameRoleInfo;

    public GameInfo(GameRoleInfo gameRoleInfo) {
        this.gameRoleInfo = gameRoleInfo;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }
}
