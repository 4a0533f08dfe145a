package com.syvitia.sdk.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.GALRIVIK.unitylib.wechatlogin.WeChatLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat entry: WeChat opens <app package>.wxapi.WXEntryActivity with the answer to a
 * sign-in, which goes on to the plug-in's WeChatLogin. The app id is the one the game registered
 * with WeChat.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WECHAT_APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WeChatLogin.getInstance().onResumeLogin(resp);
    }
}
