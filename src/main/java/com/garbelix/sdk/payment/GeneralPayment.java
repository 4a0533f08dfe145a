/*
 * Process-wide holder for three payment objects. Each prepare method builds its object and reports
 * to the listener synchronously before returning. Each getter returns whatever was last prepared,
 * or null with an error log if nothing was. Only getInstance is synchronized; the fields and
 * prepare methods are not. reset swaps the static instance, so objects prepared earlier stay only
 * on the old instance.
 */
package com.garbelix.sdk.payment;

import android.app.Activity;

import com.syvitia.sdk.error.IGGException;
import com.garbelix.sdk.payment.general_iap.GPCAlipayPayment;
import com.garbelix.sdk.payment.general_iap.GPCCashierDesk;
import com.garbelix.sdk.payment.general_iap.GPCWXPayment;
import com.garbelix.sdk.payment.kit.GPCOnPreparedListener;
import com.syvitia.util.LogUtils;

public final class GeneralPayment {

    private final static String TAG = "GeneralPayment";
    private static GeneralPayment instance;

    private GPCCashierDesk cashierDesk;
    private GPCWXPayment wxPayment;
    private GPCAlipayPayment alipayPayment;

    private GeneralPayment() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized GeneralPayment getInstance() {
        if (instance == null) {
            instance = new GeneralPayment();
        }
        return instance;
    }

    public GPCAlipayPayment getPreparedAliPayment() {
        LogUtils.i(TAG, "getPreparedAliPayment");
        if (alipayPayment == null) {
            LogUtils.e(TAG, "Did you call prepare?");
        }
        return alipayPayment;
    }

    public GPCCashierDesk getPreparedCashierDesk() {
        LogUtils.i(TAG, "getPreparedWXPayment");
        if (cashierDesk == null) {
            LogUtils.e(TAG, "Did you call prepare?");
        }
        return cashierDesk;
    }

    public GPCWXPayment getPreparedWXPayment() {
        LogUtils.i(TAG, "getPreparedWXPayment");
        if (wxPayment == null) {
            LogUtils.e(TAG, "Did you call prepare?");
        }
        return wxPayment;
    }

    /**
     * A null activity reports error "900101" and leaves any previously prepared alipayPayment in
     * place.
     */
    public void prepareAliPayment(Activity activity, GPCOnPreparedListener listener) {
        if (activity == null) {
            LogUtils.e(TAG, "activity should not be null!");
            listener.onPrepared(IGGException.exception("900101"));
            return;
        }
        alipayPayment = new GPCAlipayPayment(activity);
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Unlike the other two prepare methods, this one has no null check and always reports success.
     */
    public void prepareCashierDesk(String wxAppId, GPCOnPreparedListener listener) {
        cashierDesk = new GPCCashierDesk(wxAppId);
        listener.onPrepared(IGGException.noneException());
    }

    public void prepareWXPayment(Activity context, GPCOnPreparedListener listener) {
        if (context == null) {
            LogUtils.e(TAG, "activity should not be null!");
            listener.onPrepared(IGGException.exception("900101"));
            return;
        }
        wxPayment = new GPCWXPayment(context);
        listener.onPrepared(IGGException.noneException());
    }

    /**
     * Callers that already hold the old instance keep its prepared objects. getInstance afterwards
     * returns a fresh, unprepared one.
     */
    public void reset() {
        instance = new GeneralPayment();
    }
}
