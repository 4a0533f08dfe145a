/*
 * An activity base class that receives WeChat's result intent, lets IWXAPI decode it, rebroadcasts
 * any pay response as a Bundle under GPCWXPay.PAY_RESULT_SEND_ACTION with key PAY_RESULT_BUNDLE,
 * and then closes itself.
 */
package com.garbelix.sdk.payment.general.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbelix.sdk.generalpayment.R;
import com.syvitia.util.LogUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity used for handling 'pay finished' intent callback from WeChat app.
 *      Subclasses implement the abstract method appId.
 */
public abstract class GPCWXPayEntryActivityStub extends Activity implements IWXAPIEventHandler {

    private static final String LOG_TAG = "WXPayEntryActivityStub";

    public abstract String appId();

    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gpc_a_gp_activity_wxpay_entry_stub);
        // handleIntent decodes the launch intent and calls back onReq or onResp on this activity.
        wxApi = WXAPIFactory.createWXAPI(this, appId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery; otherwise the first launch
        // intent would be kept.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * Non-pay responses are dropped, but the activity finishes after every response so it never
     * stays on screen.
     */
    @Override
    public void onResp(BaseResp resp) {
        LogUtils.d(LOG_TAG, "onPayFinish, errCode = " + resp.errCode);
        LogUtils.i(LOG_TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction
                + ",openId:" + resp.openId);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            LogUtils.i(LOG_TAG, "COMMAND_PAY_BY_WX");
            Intent intent = new Intent(GPCWXPay.PAY_RESULT_SEND_ACTION);
            Bundle bundle = new Bundle();
            // toBundle copies the response fields into the bundle, so receivers read them from the
            // extra.
            resp.toBundle(bundle);
            intent.putExtra(GPCWXPay.PAY_RESULT_BUNDLE, bundle);
            sendBroadcast(intent);
        }
        finish();
    }

}
