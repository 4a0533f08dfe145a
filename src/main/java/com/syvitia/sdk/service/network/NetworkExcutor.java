/*
 * Hands network work to one shared cached thread pool, reached through instance(), whose daemon
 * threads are all named NetworkExcutor.
 */
package com.syvitia.sdk.service.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The background threads that network work runs on (one pool per process).
 */
public class NetworkExcutor {

    private static final NetworkExcutor INSTANCE = new NetworkExcutor();

    /**
     * Daemon threads don't keep the JVM alive; idle threads are reused before new ones are made.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "NetworkExcutor");
        thread.setDaemon(true);
        return thread;
    });

    public static NetworkExcutor instance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
