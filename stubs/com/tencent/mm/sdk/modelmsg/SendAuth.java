/*
 * Stand-in for the WeChat OpenSDK's SendAuth (not served by Maven Central as a jar): the answer to
 * a WeChat sign-in, whose code the game's server trades for the player's WeChat account.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;
    }
}
