package com.syvitia.sdk.wxapi;

import com.garbelix.sdk.payment.general.wxpay.GPCWXPayEntryActivityStub;

/**
 * The app's WeChat pay entry: WeChat opens <app package>.wxapi.WXPayEntryActivity with the answer to
 * a payment, which the stub hands on by broadcast. The app id is the one the game registered with
 * WeChat.
 */
public class WXPayEntryActivity extends GPCWXPayEntryActivityStub {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public String appId() {
        return WECHAT_APP_ID;
    }
}
