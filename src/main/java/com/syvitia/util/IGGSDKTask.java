package com.syvitia.util;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.sdk.error.IGGException;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work off the main thread and hands its result to the main thread. Long work (init,
 * file and network work) runs on a pool that grows as needed; short, frequent work runs one at a
 * time on a single shared thread. The listener gets noneException() and the result, or, when the
 * work throws, an exception with code TASK_FAILED_CODE (the thrown one as its message) and a null
 * result.
 */
public class IGGSDKTask {
    private static final String TAG = "IGGSDKTask";
    private static final String TASK_FAILED_CODE = "100901";

    private static final ExecutorService TIME_CONSUMING_EXECUTOR = Executors.newCachedThreadPool();
    private static final ExecutorService FREQUENTLY_EXECUTOR = Executors.newSingleThreadExecutor();

    public interface IGGSDKTaskRunnable<T> {
        T run() throws Exception;
    }

    public interface IGGSDKTaskResultListener<T> {
        void onResult(IGGException exception, T result);
    }

    public <T> void excuteForTimeConsuming(IGGSDKTaskRunnable<T> runnable, IGGSDKTaskResultListener<T> listener) {
        execute(TIME_CONSUMING_EXECUTOR, runnable, listener);
    }

    public <T> void excuteForFrequently(IGGSDKTaskRunnable<T> runnable, IGGSDKTaskResultListener<T> listener) {
        execute(FREQUENTLY_EXECUTOR, runnable, listener);
    }

    private <T> void execute(ExecutorService executor, final IGGSDKTaskRunnable<T> runnable,
                             final IGGSDKTaskResultListener<T> listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IGGException exception;
                T result = null;
                try {
                    result = runnable.run();
                    exception = IGGException.noneException();
                } catch (Exception e) {
                    LogUtils.e(TAG, "task failed", e);
                    exception = IGGException.exception(TASK_FAILED_CODE, String.valueOf(e), null, null);
                }
                final IGGException finalException = exception;
                final T finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(finalException, finalResult);
                    }
                });
            }
        });
    }
}
