package com.syvitia.sdk.eventcollection.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event collection's one background thread: log events are sent and streams uploaded there,
 * one task after the other.
 */
public class EventCollectionExcutor {

    private static final EventCollectionExcutor INSTANCE = new EventCollectionExcutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EventCollection");
        thread.setDaemon(true);
        return thread;
    });

    private EventCollectionExcutor() {
    }

    public static EventCollectionExcutor instance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
