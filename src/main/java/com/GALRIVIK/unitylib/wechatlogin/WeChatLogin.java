package com.GALRIVIK.unitylib.wechatlogin;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WeChatLogin {
    private static WeChatLogin instance;
    private WeChatLoginListener weChatLoginListener;
    private String weChatCode;

    private WeChatLogin() {

    }

    public synchronized static WeChatLogin getInstance() {
        if (instance == null) {
            instance = new WeChatLogin();
        }
        return instance;
    }

    public void WXLogin(WeChatLoginListener wxLoginListener){
        weChatLoginListener = wxLoginListener;
    }

    /**
     * The cast to SendAuth.Resp happens only on ERR_OK, so resp must be an auth response. A
     * listener must already be set, or either branch throws.
     */
    public void onResumeLogin(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) resp).code;
            // The code is also stored in weChatCode.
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
