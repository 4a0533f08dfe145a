/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served as a jar): a request the app
 * sends to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();

    /**
     * Whether the request carries every field WeChat needs.
     */
    public abstract boolean checkArgs();
}
