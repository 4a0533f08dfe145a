/*
 * One-shot delayed callback for watching a QR code payment. start posts the TaskRunnable to the
 * main thread after GPCGeneralPayment.DEFAULT_SLEEPING_TIME and passes the task itself, so the
 * runnable can check isStopped or call stop.
 */
package com.garbelix.sdk.payment.general_iap;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.payment.general_iap.bean.GPCGeneralPaymentQRCode;
import com.syvitia.util.LogUtils;

public class GPCQRCodePaymentObservationTaskImpl implements GPCQRCodePaymentObservationTask{
    private static final String LOG_TAG = "WaitingTaskImpl";
    /**
     * Read and written only under this object's lock, through the synchronized isStopped and stop.
     */
    private boolean stopped = false;
    public GPCGeneralPaymentQRCode payResult;
    public TaskRunnable runnable;
    
    public GPCQRCodePaymentObservationTaskImpl(GPCGeneralPaymentQRCode payResult, TaskRunnable runnable){
        this.payResult = payResult;
        this.runnable = runnable;
    }
    
    @Override
    public synchronized boolean isStopped() {
        return stopped;
    }

    public void start(){

        // stop only sets the flag, and the flag is read here before posting, so a callback that is
        // already posted still runs after stop.
        if (stopped) {
            LogUtils.w(LOG_TAG, "task is stop!");
            return;
        }
        LogUtils.i(LOG_TAG, "start Task");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.i(LOG_TAG, "doing Task");
                runnable.run(GPCQRCodePaymentObservationTaskImpl.this);
            }
        }, GPCGeneralPayment.DEFAULT_SLEEPING_TIME);
    }

    @Override
    public synchronized void stop() {
        this.stopped = true;
    }
    
    public interface TaskRunnable{
        // Execute run when run is triggered
        void run(GPCQRCodePaymentObservationTask task);
    }
}
