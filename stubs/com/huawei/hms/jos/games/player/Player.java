/*
 * Stand-in for Huawei HMS's Player (not served by Maven Central): the game player of a HUAWEI ID.
 * Its ids are made from the account ("hw-open-", "hw-player-", "hw-union-" and the account in
 * URL-safe Base64), so one account is always the same player; the access token and signature are
 * new for each sign-in.
 */
package com.huawei.hms.jos.games.player;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class Player {

    private static final AtomicInteger serial = new AtomicInteger();

    private final String account;
    private final String id;
    private final String signTs;
    private final int sign;

    public Player(String account) {
        this.account = account;
        this.id = encode(account);
        this.signTs = String.valueOf(System.currentTimeMillis() / 1000);
        this.sign = serial.incrementAndGet();
    }

    private static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public String getAccessToken() {
        return "hwat." + id + "." + sign;
    }

    public String getDisplayName() {
        return account;
    }

    public String getUnionId() {
        return "hw-union-" + id;
    }

    public String getOpenId() {
        return "hw-open-" + id;
    }

    public String getPlayerId() {
        return "hw-player-" + id;
    }

    public int getLevel() {
        return 1;
    }

    public String getSignTs() {
        return signTs;
    }

    public String getPlayerSign() {
        return encode(getPlayerId() + ":" + signTs + ":" + sign);
    }
}
