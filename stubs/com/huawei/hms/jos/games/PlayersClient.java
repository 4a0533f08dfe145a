/*
 * Stand-in for Huawei HMS's PlayersClient (not served by Maven Central). getGamePlayer hands back
 * the player of the HUAWEI ID signed in on the device (the system property "hms.account", see
 * AccountAuthManager), its ids and token made from that account; with none signed in it fails
 * with ApiException 7400 (not signed in).
 */
package com.huawei.hms.jos.games;

import android.text.TextUtils;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;

public class PlayersClient {

    private static final int NOT_SIGNED_IN = 7400;

    PlayersClient() {
    }

    public Task<Player> getGamePlayer(boolean isRequirePlayerId) {
        String account = System.getProperty("hms.account");
        if (TextUtils.isEmpty(account)) {
            return new Task<>(null, new ApiException(NOT_SIGNED_IN, "no HUAWEI ID signed in"));
        }
        return new Task<>(new Player(account), null);
    }
}
