package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.service.appconf.LoadAppConfigFormServerRunnable;

/**
 * Makes the timers that time out requests; Factory.setTimerFactory swaps it.
 */
public interface ITimerFactory {

    LoadAppConfigFormServerRunnable.TimerModule createTimerModule();
}
