/*
 * Runs an HTTP request on whatever thread executes this Runnable and keeps the outcome for later
 * pickup. run delegates to the wrapped TaksRunnable, whose httpRequest result is then copied here,
 * so getResult only has a value once run has finished.
 */
package com.syvitia.sdk.service.network.http;

class HTTPTask implements Runnable{
    public final static String TAG = "HTTPTask";
    private HTTPTask.TaksRunnable task;
    private HTTPClientImpl.HttpResult result;

    HTTPTask(HTTPTask.TaksRunnable taksRunnable) {
        task = taksRunnable;
    }

    @Override
    public void run() {
        task.run();
        // Copied only after task.run returns, so a caller polling getResult before completion sees
        // null.
        result = task.result;
    }

    public HTTPClientImpl.HttpResult getResult() {
        return result;
    }

    /**
     * Subclasses supply httpRequest; run stores its return value in result for the outer task to
     * read.
     */
    static public abstract class TaksRunnable implements Runnable{

        HTTPClientImpl.HttpResult result;

        abstract HTTPClientImpl.HttpResult httpRequest();

        @Override
        public void run() {
            this.result = httpRequest();
        }
    }
}
