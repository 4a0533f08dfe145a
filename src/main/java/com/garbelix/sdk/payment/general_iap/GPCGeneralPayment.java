/*
 * Runs QR-code and mock (compliance-review) purchases for one game item against a gateway that
 * subclasses supply through getGeneralPayService. In the QR path, payWithQRCode hands an internal
 * QRCodeListener to checkPurchaseRestriction; on success it renders the code data to a bitmap,
 * saves it to disk, and builds and starts a polling task. The task's runnable long-polls the
 * gateway by serial number until the order is paid or the task is stopped. In the mock path,
 * showMockPaymentDialog shows a confirm dialog, and payWithApproval sends an approval notification
 * only while the configuration is in compliance review. Outcomes go to the caller's listener
 * callbacks.
 */
package com.garbelix.sdk.payment.general_iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenDefaultCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.garbelix.sdk.generalpayment.R;
import com.syvitia.sdk.payment.bean.IGGCurrency;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGGatewayPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionRuleImposedOn;
import com.syvitia.sdk.payment.external.ExPaymentService;
import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.garbelix.sdk.payment.general_iap.service.GPCGeneralPayService;
import com.garbelix.sdk.payment.listener.PaymentQRPayListener;
import com.garbelix.sdk.payment.listener.PaymentQRWaitingForPayListener;
import com.garbelix.sdk.payment.service.bean.GPCQRPayResponse;
import com.garbelix.sdk.payment.service.bean.GPCQRWaitingForPayResult;
import com.syvitia.sdk.payment.service.IGGNewPaymentGateway.ApprovalAppNotifyListener;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.garbelix.util.QRCodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Base for QR-code and mock payment flows; subclasses supply the gateway through
 * getGeneralPayService, which the QR request and every poll use.
 */
public abstract class GPCGeneralPayment {
    /**
     * Timeout in milliseconds (20 * 1000 = 20000) passed to every getWaitingForQRPay long poll. It
     * is static and not final, so a change affects every instance and every later poll.
     */
    public static int DEFAULT_WAITING_TIMEOUT = 20 * 1000;
    public static int DEFAULT_SLEEPING_TIME = 5000;

    public Activity activity;
    public ExPaymentService exPaymentService;
    private static final String TAG = "GPCGeneralPayment";
    public IGGSSOTokenCompatProxy ssoTokenCompatProxy;
    // 默认人民币
    public IGGCurrency.Currency currency = IGGCurrency.Currency.RMB;
    /**
     * Put before the formatted price in the mock-payment dialog.
     */
    public String currencySymbol = "\uffe5";

    /**
     * Uses the default RMB currency and symbol, and a default SSO token proxy.
     */
    public GPCGeneralPayment(Activity activity) {
        this.activity = activity;
        exPaymentService = PaymentFactory.getExPaymentService();
        ssoTokenCompatProxy = new IGGSSOTokenDefaultCompatProxy();
    }

    /**
     * The given currency also sets the currency name that payWithApproval sends with the approval
     * request.
     */
    public GPCGeneralPayment(Activity activity, IGGCurrency.Currency currency, String currencySymbol) {
        this.activity = activity;
        this.currency = currency;
        this.currencySymbol = currencySymbol;
        exPaymentService = PaymentFactory.getExPaymentService();
    }

    public GPCGeneralPayment(Activity activity, IGGSSOTokenCompatProxy ssoTokenCompatProxy) {
        this.activity = activity;
        exPaymentService = PaymentFactory.getExPaymentService();
        this.ssoTokenCompatProxy = ssoTokenCompatProxy;
    }

    public interface QRCodeListener extends GPCRestrictionListener {
        void onSuccess(GPCGeneralPaymentQRCode payResult);

        @Override
        void onFailed(IGGException ex);

    }

    /**
     * Called again for the QR request, the first poll and every re-poll, so the returned service
     * must work for repeated calls.
     */
    public abstract GPCGeneralPayService getGeneralPayService();

    /**
     * Success, failure and restriction results from the check go to the matching callbacks on
     * qrCodeListener. onSuccess on qrCodeListener fires only later, when polling sees the order as
     * paid.
     */
    public void payWithQRCode(final IGGGameItem currentItem, final IGGPurchaseRestriction restriction, final IGGPaymentPayload itemPayload,
                              final GPCQRCodePaymentListener qrCodeListener) {
        checkPurchaseRestriction(currentItem, restriction, itemPayload, new GPCGeneralPayment.QRCodeListener() {
            @Override
            public void onSuccess(GPCGeneralPaymentQRCode payResult) {
                LogUtils.d(TAG, "payWithQRCode success.");
                // The code data is the gateway's code URL from requestQRPay, drawn at 300 by 300
                // pixels.
                Bitmap bitmap = QRCodeUtils.createQRCodeBitmap(payResult.getData(), 300, 300);
                // If writing the file fails, the path is null and the result still goes on to
                // polling with that null path.
                String bitmapPath = saveQRCodeBitmap(bitmap, activity);
                payResult.setPath(bitmapPath);
                final GPCQRCodePaymentObservationTaskImpl task = startQRCodeObservation(payResult, new GPCQRWaitingForPayResultListener() {
                    @Override
                    public void onPaid(GPCGeneralPaymentQRCode payResult) {
                        qrCodeListener.onSuccess(payResult);
                    }
                });
                // The task is started before the caller receives it in onQRCodeGenerated, so the
                // caller gets a task that is already running and can later stop it.
                task.start();
                qrCodeListener.onQRCodeGenerated(payResult, task);
            }

            @Override
            public void onFailed(IGGException ex) {
                qrCodeListener.onQRCodeGenerationFailed(ex);
            }

            @Override
            public void onRestriction(IGGPurchaseRestrictionRuleImposedOn restrictionImposedOn) {
                qrCodeListener.onRestriction(restrictionImposedOn);
            }
        });

    }

    public void checkPurchaseRestriction(final IGGGameItem currentItem, IGGPurchaseRestriction restriction, IGGPaymentPayload itemPayload, final QRCodeListener listener) {

    }

    /**
     * Writes the bitmap as a full-quality JPEG and returns its absolute path, or null on an
     * IOException. The directory is the app cache dir unless ModulesManager is initialised, in
     * which case it is the path module's loop-clean dir.
     */
    public static String saveQRCodeBitmap(Bitmap mBitmap, Context context) {
        FileOutputStream fos = null;
        String bitmapPath = context.getCacheDir().getAbsolutePath();

        if (ModulesManager.isInited()) {
            bitmapPath = ModulesManager.pathModule().getLoopCleanDir();
        }

        // A random UUID plus the current millis gives each call its own name, so codes saved close
        // together never overwrite one another.
        String fileName = "QR_" + UUID.randomUUID() + "_" + System.currentTimeMillis() + ".jpeg";
        File file = new File(bitmapPath, fileName);
        try {
            fos = new FileOutputStream(file);
            //Bitmap压缩成JPEG
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            //稳定输出
            fos.flush();

            // The path is returned only after compress and flush have completed. The finally block
            // still closes the stream before the method returns.
            return file.getAbsolutePath();

        } catch (IOException e) {
            LogUtils.e(TAG, "", e);
        } finally {
            //收流
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                LogUtils.e(TAG, "", e);
            }
        }

        // Reached only when opening or writing the file threw.
        return null;
    }


    /**
     * Asks the gateway for a QR payment for one unit of the item. The response's code URL and
     * serial number are copied into a new result bound to the item and passed to
     * listener.onSuccess. Gateway failures are passed through unchanged.
     */
    public void requestQRPay(final IGGGameItem item, IGGPaymentPayload itemPayload, final QRCodeListener listener) {
        String userId = IGGSessionManager.sharedInstance().currentSession().getIGGId();
        String iapId = item.getId() + "";
        // Quantity is fixed at one and sent as the string "1".
        int amount = 1;
        String examplePayload = IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL, "", itemPayload);
        getGeneralPayService().getQRPay(userId, iapId, "" + amount, examplePayload, new PaymentQRPayListener() {
            @Override
            public void onSuccess(GPCQRPayResponse paybootQRPayResult) {
                GPCGeneralPaymentQRCode payResult = new GPCGeneralPaymentQRCode();
                payResult.setData(paybootQRPayResult.getCodeURL());
                // This serial number is the key that every later getWaitingForQRPay poll uses to
                // ask about this order.
                payResult.setSn(paybootQRPayResult.getSn());
                payResult.setRelatedItem(item);
                listener.onSuccess(payResult);
            }

            @Override
            public void onFailed(IGGException ex) {
                listener.onFailed(ex);
            }
        });
    }

    /**
     * Shows the item title and price in a cancelable dialog. Buy runs mockPay, and Cancel
     * dismisses the dialog and reports failure code 121104.
     */
    public void showMockPaymentDialog(final IGGGameItem item, final IGGPaymentPayload itemPayload, final GPCGeneralPayResultListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = activity.getLayoutInflater().inflate(R.layout.gpc_a_gp_dialog_mock_payment, null);
        ((TextView) view.findViewById(R.id.tv_product_name)).setText(item.getTitle());
        TextView tvPrice = view.findViewById(R.id.tv_price);
        // Sets the purchase's currency to RMB before getFormattedPrice is read, whatever the
        // currency field holds.
        item.getPurchase().setCurrency(IGGCurrency.Currency.RMB);

        try {
            tvPrice.setText(currencySymbol + " " + item.getPurchase().getFormattedPrice());
            builder.setView(view);
            builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LogUtils.d(TAG, "comfirm click");
                    mockPay(GPCGeneralPayment.this, item, itemPayload, listener);
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    LogUtils.d(TAG, "Cancle click");
                    dialog.dismiss();
                    if (null != listener) {
                        listener.onFailed(IGGException.exception("121104"));
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            LogUtils.e(TAG, "", e);
            listener.onFailed(IGGException.exception("121101"));
        }

    }

    /**
     * Static entry point that runs the approval flow on the given instance.
     */
    public static void mockPay(GPCGeneralPayment payment, IGGGameItem currentItem, IGGPaymentPayload itemPayload, GPCGeneralPayResultListener listener) {
        payment.payWithApproval(currentItem, itemPayload, listener);
    }

    /**
     * Sends an approval notification for one unit of the item. walletId comes from the
     * compliance-review configuration, and the currency name is the ISO 4217 display name of the
     * currency field.
     */
    private void payWithApproval(final IGGGameItem currentItem, IGGPaymentPayload itemPayload, final GPCGeneralPayResultListener listener) {
        // Outside compliance review, nothing is sent and the listener gets 121102 at once.
        if (!IGGConfigurationManager.sharedInstance().configuration().inComplianceReview()) {
            LogUtils.e(TAG, "不处于合规性审查，不能进行模拟支付。");
            if (null != listener) {
                listener.onFailed(IGGException.exception("121102"));
            }
            return;
        }
        String walletId = IGGConfigurationManager.sharedInstance().configuration().getComplianceReviewConfiguration().getWalletId();
        String userId = IGGSessionManager.sharedInstance().currentSession().getIGGId();
        String appId = currentItem.getId() + "";
        int amount = 1;
        String currencyName = IGGCurrency.getISO4217DisplayName(currency);
        String gpcGatewayData = IGGGatewayPayload.generateInAppItemPayload(userId, IGGSDKConstant.OrderType.NORMAL, "", itemPayload);
        exPaymentService.getApprovalAppNotify(walletId, userId, appId, amount + "", currencyName, gpcGatewayData, new ApprovalAppNotifyListener() {
            @Override
            public void onComplete(IGGException ex) {
                if (null != listener) {
                    // isNone marks success. Any other error is wrapped as the cause of a 121103
                    // exception.
                    if (ex.isNone()) {
                        LogUtils.d(TAG, "getApprovalAppNotify success.");
                        listener.onSuccess();
                    } else {
                        LogUtils.e(TAG, "getApprovalAppNotify error.");
                        listener.onFailed(IGGException.exception("121103", null, null, ex));
                    }
                }
            }
        });
    }


    /**
     * Drives the long-poll loop for one QR order. run sends the first request, and the nested
     * callback then sends each next request, so at most one request for this order is in flight at
     * a time.
     */
    private class QRCodePollingRunnable implements GPCQRCodePaymentObservationTaskImpl.TaskRunnable {

        private GPCGeneralPaymentQRCode payResult;
        private GPCQRWaitingForPayResultListener listener;

        public QRCodePollingRunnable(GPCGeneralPaymentQRCode payResult, GPCQRWaitingForPayResultListener listener) {
            this.payResult = payResult;
            this.listener = listener;
        }

        @Override
        public void run(final GPCQRCodePaymentObservationTask task) {
            // A new callback is built per run; that one instance is then reused for every re-poll
            // of this run.
            getGeneralPayService().getWaitingForQRPay(payResult.getSn(), GPCGeneralPayment.DEFAULT_WAITING_TIMEOUT, new QRWaitingForPayCallback(task));

        }

        /**
         * 这个是关键
         */
        class QRWaitingForPayCallback implements PaymentQRWaitingForPayListener {
            /**
             * The task whose stopped flag is checked on each response to decide whether polling
             * goes on.
             */
            private GPCQRCodePaymentObservationTask observationTask;

            public QRWaitingForPayCallback(GPCQRCodePaymentObservationTask task) {
                super();
                this.observationTask = task;
            }

            @Override
            public void onSuccess(GPCQRWaitingForPayResult paybootQRWaitingForPayResult) {
                LogUtils.i(TAG, "response QR Code.isPaid:" + paybootQRWaitingForPayResult.isPaid() + ",isStop:" + observationTask.isStopped());
                // The stop check happens only when a response arrives, so a request already in
                // flight still completes, but its result is ignored once the task is stopped.
                if (!observationTask.isStopped()) {
                    boolean isPaid = paybootQRWaitingForPayResult.isPaid();
                    if (isPaid) {
                        // After a paid response no new request is sent, so the loop ends here
                        // after calling onPaid exactly once.
                        listener.onPaid(payResult);
                    } else {
                        // 线程没有被通知停止，接着再发一次请求
                        getGeneralPayService().getWaitingForQRPay(payResult.getSn(), GPCGeneralPayment.DEFAULT_WAITING_TIMEOUT, this);
                    }
                }
            }

            @Override
            public void onFailed(IGGException ex) {
                LogUtils.i(TAG, "response QR Code onFailed, isStop:" + observationTask.isStopped());
                if (!observationTask.isStopped()) {
                    // Errors and timeouts are handled the same as an unpaid response: the same
                    // request is sent again right away, with no delay, for as long as the task has
                    // not been stopped.
                    getGeneralPayService().getWaitingForQRPay(payResult.getSn(), GPCGeneralPayment.DEFAULT_WAITING_TIMEOUT, this);
                }
            }
        }
    }

    /**
     * Only builds the task around a polling runnable; the caller must call start on it.
     */
    public GPCQRCodePaymentObservationTaskImpl startQRCodeObservation(final GPCGeneralPaymentQRCode payResult, final GPCQRWaitingForPayResultListener listener) {
        GPCQRCodePaymentObservationTaskImpl paymentObservationTask = new GPCQRCodePaymentObservationTaskImpl(payResult, new QRCodePollingRunnable(payResult, listener));
        return paymentObservationTask;
    }

}
