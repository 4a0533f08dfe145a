/*
 * Stand-in for the GeTui push SDK's command result (the SDK is not served by Maven Central): the
 * command's action code.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
