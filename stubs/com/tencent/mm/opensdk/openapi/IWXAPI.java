/*
 * Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk, not served as a jar): the app's link to
 * the WeChat app.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    /**
     * The API level of the installed WeChat app; 0 without one.
     */
    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    /**
     * Hands the request to WeChat; false when it can't be sent.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads WeChat's answer from an intent the entry activity got and passes it to handler; false
     * when the intent carries none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
