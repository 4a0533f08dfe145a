/*
 * Opens GPCCashierDeskActivity for one item, handing it the payload, WeChat app id and purchase
 * restriction, and starts it for a result under REQUEST_PAY_CODE.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;

public class GPCCashierDesk {

    /**
     * Callers match this code in onActivityResult to pick out the checkout's result.
     */
    public static final int REQUEST_PAY_CODE = 19001;

    public static final String PAY_RESULT_CODE_KEY = "pay_result_code";

    public static int sTimeout = 6000;

    private String wxAppId;

    public GPCCashierDesk(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    /**
     * @param currentItem             结账中的商品信息
     * @param purchaseRestriction     购买限制规则
     * @param gpcPaymentPayload       游戏自定义参数
     */
    public void checkout(Activity activity, IGGGameItem currentItem, IGGPurchaseRestriction purchaseRestriction, IGGPaymentPayload gpcPaymentPayload) {
        Intent gotoCashierDeskIntent = new Intent(activity, GPCCashierDeskActivity.class);
        // The item goes through a static field, not the intent, so a second checkout before the
        // activity reads it replaces the first item.
        GPCCashierDeskActivity.currentItem = currentItem;
        gotoCashierDeskIntent.putExtra("payload_id",gpcPaymentPayload);
        gotoCashierDeskIntent.putExtra("wx_app_id", wxAppId);
        gotoCashierDeskIntent.putExtra("purchase_restriction", purchaseRestriction);
        activity.startActivityForResult(gotoCashierDeskIntent, REQUEST_PAY_CODE);
    }
}
