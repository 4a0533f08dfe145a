/*
 * Stand-in for the WeChat OpenSDK's BaseResp (the SDK is not served by Maven Central as a jar):
 * the answer WeChat hands back to the app, with its error code.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
    }

    public int errCode;
}
