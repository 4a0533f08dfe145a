package com.syvitia.sdk.push.service;

/**
 * A device known to the push server by its registration id.
 */
public class MobileDevice {

    private final String registrationId;

    public MobileDevice(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}
