/*
 * Fetches an app configuration from a service link with a single GET that does not retry, guarded
 * by a watchdog timer of the same length. The HTTP callback and the timer race; the synchronized
 * claimReport flag lets only the first of them notify the listener, with success, a format error
 * or a timeout. Both paths end in stop(), which cancels the in-flight call. start must be called
 * once, with the listener, before either callback can fire.
 */
package com.syvitia.sdk.service.appconf;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.general.ILegacyServiceClient;
import com.syvitia.sdk.utils.common.config.AppConfDataGenerator;
import com.syvitia.sdk.utils.factory.Factory;
import com.syvitia.util.LogUtils;

import org.jetbrains.annotations.NotNull;

public class LoadAppConfigFormServerRunnable implements ILegacyServiceClient.HeadersRequestListener, Runnable {
    /**
     * Code passed to IGGException when the watchdog timer reports a timeout.
     */
    private static final String TIME_OUT_ERROR = "-1";
    private static String TAG = LoadAppConfigFormServerRunnable.class.getSimpleName();
    /**
     * Used both as the request timeout given to the service and as the watchdog delay.
     */
    private static final int SO_TIME_OUT = 5000;
    private static final int DELAY_TIME = 5000;
    private ILegacyServiceClient service;
    private HTTPCall httpCall;
    private String serviceLink;
    private AppConfigLoadFromServerListener listener;
    /**
     * isCancel is set by stop(); isReported records that the listener was already called. Both are
     * guarded by the synchronized methods.
     */
    private boolean isCancel;
    private boolean isReported;
    private TimerModule timerTask;
    private long requestStartTime;
    private Context context;

    public LoadAppConfigFormServerRunnable(ILegacyServiceClient service, String serviceLink, Context context) {
        this.service = service;
        this.serviceLink = serviceLink;
        this.timerTask = Factory.timerFactory().createTimerModule();
        this.context = context;
    }

    /**
     * A response counts as valid only with a non-empty body and an X-IGG header found through the
     * lower-case header lookup; null headers give false.
     */
    private boolean isResponseCorrectly(HTTPResponseLowerCaseHeaders lowerCaseHeaders, String responseText) {
        if (lowerCaseHeaders == null) {
            return false;
        }
        return !TextUtils.isEmpty(responseText) && (lowerCaseHeaders.getHeadersWithLowerCaseKey("X-IGG") != null);
    }

    /**
     * The first caller flips isReported and wins; later callers get false. With requireActive
     * true, the response path also loses after stop() has run, for example once the timer fired.
     */
    private synchronized boolean claimReport(boolean requireActive) {
        if (isReported || (requireActive && isCancel)) {
            return false;
        }
        isReported = true;
        return true;
    }

    @Override
    public void onHeadersRequestFinished(IGGException ex, HTTPResponseLowerCaseHeaders lowerCaseHeaders, String responseText) {
        // Measured against requestStartTime, which start sets right after issuing the request.
        long requestTime = System.currentTimeMillis() - requestStartTime;
        // The timer is cancelled first so it does not report a timeout for a request that has
        // already answered.
        timerTask.cancelTask();
        if (claimReport(true)) {
            LogUtils.d(TAG, "ex:" + ex.toString());
            if (lowerCaseHeaders != null) {
                LogUtils.i(TAG, "headers:" + lowerCaseHeaders.toString());
            }
            LogUtils.d(TAG, "response:" + responseText);
            // Outcomes: a transport error is forwarded as is; a missing X-IGG header or empty body
            // gives 100201; a body the generator cannot turn into data gives 100202.
            if (ex.isOccurred()) { // error
                listener.onAppConfigLoadFail(ex);
            } else if (isResponseCorrectly(lowerCaseHeaders, responseText)) {
                IGGAppConfData iggAppConfData = new AppConfDataGenerator(context)
                        .create(context, lowerCaseHeaders, responseText);
                if (iggAppConfData != null) {
                    listener.onAppConfigLoadSuccess(iggAppConfData, requestTime);
                } else {
                    LogUtils.e(TAG, "appconf 数据格式异常");
                    IGGException newEx = IGGException.exception("100202");
                    listener.onAppConfigLoadFail(newEx);
                }
            } else {
                LogUtils.e(TAG, "appconf header 数据格式异常");
                IGGException newEx = IGGException.exception("100201");
                listener.onAppConfigLoadFail(newEx);
            }

        } else {
            LogUtils.i("AppConf", "response,but task is canceled.");
        }
        LogUtils.d(TAG, "response rev, stop");
        // Runs whether or not this callback won the report, so the call reference is always
        // released.
        stop();
    }

    @Override
    public void run() {
        // 超时进来
        LogUtils.i(TAG, "Time out");
        // The timer passes false, so it still reports after stop() unless the response already
        // reported.
        boolean report = claimReport(false);
        stop();
        LogUtils.i(TAG, "Time out, cancel task.");
        // 返回失败
        if (report) {
            listener.onAppConfigLoadFail(IGGException.exception(TIME_OUT_ERROR));
        }
        timerTask.cancelTask();
    }

    // 发送Http请求
    public void start(@NotNull AppConfigLoadFromServerListener appConfigLoadedListener) {
        this.listener = appConfigLoadedListener;
        timerTask.schedule(this, SO_TIME_OUT);
        // The call handle is kept so stop() can cancel it if the timer fires first.
        httpCall = service.getRequestWithourRetry(serviceLink, null, SO_TIME_OUT, new IGGDefaultRequestHeaders(), this);
        requestStartTime = System.currentTimeMillis();
        LogUtils.d(TAG, "httpCall :" + httpCall.hashCode());
    }

    /**
     * Repeated calls are harmless because httpCall is nulled after the first cancel. Errors thrown
     * by cancel are logged and swallowed.
     */
    synchronized void stop() {
        LogUtils.i(TAG, "stop");
        isCancel = true;
        if (httpCall != null) {
            try {
                httpCall.cancel(true);
            } catch (Exception e) {
                LogUtils.e(TAG, "httpCall cancel error!", e);
            }
            httpCall = null;
        }
    }

    /**
     * Abstracts the watchdog: schedule runs the task once after the delay, and cancelTask drops a
     * pending run.
     */
    public interface TimerModule {
        void schedule(Runnable task, int delayMillis);

        void cancelTask();
    }

    /**
     * Exactly one of the two methods is invoked per start, guarded by claimReport.
     */
    public interface AppConfigLoadFromServerListener {
        void onAppConfigLoadSuccess(IGGAppConfData appConfData, long requestMillis);

        void onAppConfigLoadFail(IGGException ex);
    }

}
