/*
 * Stand-in for Huawei HMS's Games (not served by Maven Central).
 */
package com.huawei.hms.jos.games;

import android.app.Activity;

public final class Games {

    private Games() {
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
