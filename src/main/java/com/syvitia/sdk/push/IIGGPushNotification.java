package com.syvitia.sdk.push;

/**
 * A push service the device can register with (FCM, ADM, GeTui).
 */
public interface IIGGPushNotification {
    /**
     * Starts the service and registers this device's token for iggId.
     */
    void initialize(String iggId);

    /**
     * Takes this device's registration off the server and stops the service.
     */
    void uninitialize();

    void onDestroy();

    boolean isSupported();
}
