/*
 * Shows a small centred checkout dialog where the player picks Alipay or WeChat Pay for one item,
 * then ends the activity with a result code. The item, the WeChat app ID and an optional purchase
 * restriction arrive as intent extras read in onResume. The pay button runs the optional
 * restriction check, then payInternal builds the chosen payer and stores it in the pay field. For
 * WeChat, a "pay.result.send" broadcast receiver, registered in onCreate and removed in onDestroy,
 * routes the result into the listener held by that stored payer. Every exit goes through
 * payFinish.
 */
package com.syvitia.sdk.payment.general_iap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseRestriction;
import com.syvitia.sdk.payment.error.IGGGeneralPaymentErrorCode;
import com.syvitia.sdk.payment.general.alipay.IGGAliPay;
import com.syvitia.sdk.payment.general.wxpay.IGGWXPay;

public class IGGCashierDeskActivity extends Activity implements View.OnClickListener {

    /**
     * These are the intent extra keys the caller uses to pass the item, the WeChat app ID and the
     * restriction. All three are read in onResume.
     */
    static final String CURRENT_ITEM_KEY = "current_item";
    static final String WX_APPID_KEY = "wx_app_id";
    static final String PURCHASE_RESTRICTION_KEY = "purchase_restriction";

    private static final String TAG = "CashierDesk";

    private TextView itemName;
    private RelativeLayout alipay;
    private RelativeLayout wxpay;
    private ImageView alipaySelect;
    private ImageView wxpaySelect;
    private TextView cancel;
    private TextView payOp;
    private BroadcastReceiver receiver;

    /**
     * True while Alipay is the selected method. It starts true in onCreate and is changed only by
     * the two method rows.
     */
    private boolean isAliPay;
    private String appId;
    private IGGGameItem currentItem;
    private IGGPaymentPurchaseRestriction restriction;
    /**
     * Holds the payer of the last pay attempt so the broadcast receiver can reach an IGGWXPay's
     * listener. It stays null until the pay button leads to payInternal.
     */
    private IGGIPay pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cashier_desk);
        itemName = (TextView) findViewById(R.id.tv_product_name);
        alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
        wxpay = (RelativeLayout) findViewById(R.id.rl_wxpay);
        alipaySelect = (ImageView) findViewById(R.id.iv_alipay_select);
        wxpaySelect = (ImageView) findViewById(R.id.iv_wxpay_select);
        cancel = (TextView) findViewById(R.id.tv_cancel);
        payOp = (TextView) findViewById(R.id.tv_pay);

        // Alipay is the default selection each time the activity is created.
        alipaySelect.setVisibility(View.VISIBLE);
        wxpaySelect.setVisibility(View.INVISIBLE);
        isAliPay = true;

        alipay.setOnClickListener(this);
        wxpay.setOnClickListener(this);
        cancel.setOnClickListener(this);
        payOp.setOnClickListener(this);

        Window win = this.getWindow();

        // Clearing the decor padding and using wrap-content size with centre gravity makes the
        // window appear as a dialog sized to its layout.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        win.setAttributes(lp);

        receiver = new WXPayResultBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("pay.result.send");
        // 注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a runtime receiver must state whether other apps may send to it.
            // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            this.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The extras are read again on every resume rather than once in onCreate.
        currentItem = (IGGGameItem) getIntent().getSerializableExtra(CURRENT_ITEM_KEY);
        appId = getIntent().getStringExtra(WX_APPID_KEY);
        restriction = (IGGPaymentPurchaseRestriction) getIntent().getSerializableExtra(PURCHASE_RESTRICTION_KEY);
        String price;
        // The currency is forced to RMB before formatting so the label shows yuan. Any exception
        // here, such as a null item or purchase, leaves the price as "Unknown".
        try {
            currentItem.getPurchase().setCurrency(IGGCurrency.Currency.RMB);
            price = currentItem.getPurchase().getFormattedPrice();
        } catch (Exception e) {
            price = "Unknown";
            e.printStackTrace();
        }
        // For example, a formatted price of 6.00 gives the pay string followed by (￥6.00).
        payOp.setText(getString(R.string.pay) + "(￥" + price + ")");
        itemName.setText(currentItem.getTitle());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that an exception here is only printed and destruction
        // continues.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The checks are separate ifs, but the view IDs are distinct, so at most one branch runs
        // per click.
        if (viewId == R.id.rl_alipay) {
            alipaySelect.setVisibility(View.VISIBLE);
            wxpaySelect.setVisibility(View.INVISIBLE);
            isAliPay = true;
        }

        if (viewId == R.id.rl_wxpay) {
            alipaySelect.setVisibility(View.INVISIBLE);
            wxpaySelect.setVisibility(View.VISIBLE);
            isAliPay = false;
        }

        if (viewId == R.id.tv_cancel) {
            payFinish(2);
        }

        if (viewId == R.id.tv_pay) {
            pay();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch whose point falls outside the decor view's hit rectangle counts as a dismissal
        // and finishes with code 2, the same as Cancel. The event is still passed on afterwards.
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            payFinish(2);
            Log.i(TAG, "outside touch");
        } else {
            Log.i(TAG, "inside touch");
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pay() {

        // Without a restriction the payment starts at once. With one, the limit check runs first:
        // any nonzero limitation blocks the purchase with -2, and a failed check gives -5.
        if (restriction != null) {
            IGGPaymentPurchaseRestrictionProcessor processor =
                    new IGGPaymentPurchaseRestrictionProcessor(IGGSDK.sharedInstance().getGameId(), IGGAccountSession.currentSession.getIGGId(), currentItem.getId(), restriction);
            processor.process(new IGGPaymentPurchaseRestrictionProcessor.IGGPaymentPurchaseRestrictionProcessResultListener() {
                @Override
                public void onFinished(IGGException ex, int purchaseLimitation) {
                    if (ex.isOccurred()) {
                        payFinish(-5);
                    } else if (purchaseLimitation != 0) {
                        payFinish(-2);
                    } else {
                        payInternal();
                    }
                }
            });
        } else {
            payInternal();
        }
    }

    /**
     * 发送支付信息到内部支付流程
     */
    private void payInternal() {
        // A new payer is created on every attempt from the current selection, replacing the
        // previous one in the pay field.
        if (isAliPay) {
            pay = new IGGAliPay(this, IGGAccountSession.currentSession.getIGGId());
        } else {
            pay = new IGGWXPay(this, IGGAccountSession.currentSession.getIGGId(), appId);
        }
        pay.pay(currentItem, new IGGPayResultListener() {
            @Override
            public void onPayFinish(IGGException ex, IGGPayResult result) {
                // After a short toast, success finishes with 1 and any error with -1.
                if (ex.isNone()) {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay ok", Toast.LENGTH_SHORT).show();
                    payFinish(1);
                } else {
                    Toast.makeText(IGGCashierDeskActivity.this, "pay error", Toast.LENGTH_SHORT).show();
                    payFinish(-1);
                }
            }
        });
    }

    /**
     * The activity result is always RESULT_OK, and the real outcome travels in the pay_result_code
     * extra: 1 paid, -1 payment error, -2 purchase limited, -5 limit check failed, 2 cancelled or
     * dismissed.
     */
    public void payFinish(int resultCode) {
        Intent intent = new Intent();
        intent.putExtra("pay_result_code", resultCode);
        setResult(IGGCashierDeskActivity.RESULT_OK, intent);
        finish();
    }

    /**
     * 微信广播类
     * 
     */
    private class WXPayResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The payment outcome is read from the pay_result bundle extra into a WXPayResp.
            Bundle bundle = intent.getBundleExtra("pay_result");
            IGGWXPay.WXPayResp resp = new IGGWXPay.WXPayResp();
            resp.fromBundle(bundle);
            Log.i(TAG, "errCode:" + resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction + ",openId:" + resp.openId);

            // Broadcasts are ignored unless the last attempt used WeChat Pay and its payer still
            // holds a listener.
            if (pay != null && pay instanceof IGGWXPay) {
                Log.i(TAG, "pay != null && pay instanceof IGGWXPay");
                IGGPayResultListener listener = ((IGGWXPay) pay).getIGGPayResultListener();
                if (listener != null) {
                    Log.i(TAG, "listener != null");
                    // 微信支付成功
                    if (resp.errCode == 0) {
                        listener.onPayFinish(IGGException.noneException(), null);
                    } else {
                        // 发送执行错误
                        IGGException underlyingException = IGGException.exception(resp.errCode + ""); // 微信错误码
                        listener.onPayFinish(IGGException.exception(IGGGeneralPaymentErrorCode.WX_PAYMENT_RESULT_BROADCASTRECEIVER_FAILED, "20").underlyingException(underlyingException), null);
                    }
                }
            }
        }
    }
}
