/*
 * Runs a WeChat sign-in as two calls on one shared instance. WXLogin sends an authorization
 * request with the snsapi_userinfo scope, and onResumeLogin later reports the reply to the
 * listener that WXLogin stored. That listener is the state the two calls share, so WXLogin must
 * run first.
 */
package com.GALRIVIK.unitylib.wechatlogin;

import com.syvitia.sdk.IGGSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatLogin {
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static WeChatLogin instance;
    private WeChatLoginListener weChatLoginListener;
    private String weChatCode;

    private WeChatLogin() {

    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static WeChatLogin getInstance() {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    /**
     * Asks WeChat to sign the player in; WeChat's answer comes back through the app's
     * WXEntryActivity to onResumeLogin.
     */
    public void WXLogin(WeChatLoginListener wxLoginListener){
        weChatLoginListener = wxLoginListener;
        IWXAPI api = WXAPIFactory.createWXAPI(IGGSDK.sharedInstance().getApplication(), WECHAT_APP_ID);
        // Without WeChat installed, the listener gets onUninstall and no request is sent, though
        // the listener stays stored.
        if (!api.isWXAppInstalled()) {
            wxLoginListener.onUninstall();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    public void onResumeLogin(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast assumes a successful reply is a SendAuth.Resp; its code is what onSuccess
            // receives.
            String code = ((SendAuth.Resp) resp).code;
            weChatCode = code;
            weChatLoginListener.onSuccess(code);
        } else {
            weChatLoginListener.onError(resp);
        }
    }

    public interface WeChatLoginListener {
        void onSuccess(String code);
        void onError(BaseResp error);
        void onUninstall();
    }
}
