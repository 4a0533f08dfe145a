package com.syvitia.sdk.service.network.http;

import java.util.concurrent.Future;

/**
 * A request handed to HTTPClientImpl.enqueue. Once cancelled, its callback is not called, even
 * when the answer has already arrived and waits for the main thread.
 */
public class HTTPCall {

    private final Future<?> future;
    private volatile boolean cancelled;

    HTTPCall(Future<?> future) {
        this.future = future;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        return future.cancel(mayInterruptIfRunning);
    }

    boolean isCancelled() {
        return cancelled;
    }
}
