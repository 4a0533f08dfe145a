/*
 * Holds process-wide timer, HTTP and service factories, each created lazily on first request and
 * replaceable through its setter; all methods synchronize on the Factory class, so a getter and a
 * setter never interleave. The OAID generator is instead built fresh on each call unless
 * getSpyObject supplies one.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.sdk.utils.common.MSAOAIDGenerator;
import com.syvitia.util.LogUtils;

import java.util.concurrent.TimeUnit;

public final class Factory extends ModuleBaseFactory {

    private static final String TAG = "Factory";

    private static ITimerFactory timerFactory;
    private static IHTTPFactory httpFactory;
    private static IServiceFactory serviceFactory;

    /**
     * When getSpyObject returns an object for MSAOAIDGenerator, that object is returned instead;
     * otherwise a new generator gets isRetry and a one-second duration.
     */
    public synchronized static MSAOAIDGenerator getOAIDgenerator(boolean isRetry) {
        Object object = getSpyObject(MSAOAIDGenerator.class);
        if (object != null) {
            LogUtils.e(TAG, object.getClass().getName() + " is a spy.");
            return (MSAOAIDGenerator) object;
        }
        return new MSAOAIDGenerator(isRetry, 1, TimeUnit.SECONDS);
    }

    public synchronized static IHTTPFactory httpFactory() {
        // Setting a factory to null makes the next call here create the default implementation
        // again.
        if (httpFactory == null) {
            httpFactory = new HTTPFactoryImpl();
        }
        return httpFactory;
    }

    public synchronized static IServiceFactory serviceFactory() {
        if (serviceFactory == null) {
            serviceFactory = new ServiceFactoryImpl();
        }
        return serviceFactory;
    }

    /**
     * Replaces the shared instance for every later caller; objects already obtained from the old
     * factory are unaffected.
     */
    public synchronized static void setHttpFactory(IHTTPFactory httpFactory) {
        Factory.httpFactory = httpFactory;
    }

    public synchronized static void setServiceFactory(IServiceFactory serviceFactory) {
        Factory.serviceFactory = serviceFactory;
    }

    public synchronized static void setTimerFactory(ITimerFactory timerFactory) {
        Factory.timerFactory = timerFactory;
    }

    public synchronized static ITimerFactory timerFactory() {
        if (timerFactory == null) {
            timerFactory = new TimerFactoryImpl();
        }
        return timerFactory;
    }

}
