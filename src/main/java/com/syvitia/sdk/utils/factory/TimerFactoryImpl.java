package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.appconf.LoadAppConfigFormServerRunnable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Default ITimerFactory: each timer module runs its task once, after the delay, on a daemon timer
 * thread of its own.
 */
public class TimerFactoryImpl implements ITimerFactory {

    @Override
    public LoadAppConfigFormServerRunnable.TimerModule createTimerModule() {
        return new TimerModuleImpl();
    }

    private static class TimerModuleImpl implements LoadAppConfigFormServerRunnable.TimerModule {

        private Timer timer;

        /**
         * A task scheduled earlier and not run yet is cancelled.
         */
        @Override
        public synchronized void schedule(final Runnable task, int delayMillis) {
            cancelTask();
            timer = new Timer("IGGSDK-timer", true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    task.run();
                }
            }, delayMillis);
        }

        /**
         * Does nothing when no task is scheduled; a task already running finishes.
         */
        @Override
        public synchronized void cancelTask() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }
}
