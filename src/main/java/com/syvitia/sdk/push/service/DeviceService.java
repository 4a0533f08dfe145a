package com.syvitia.sdk.push.service;

/**
 * Reports the state of the push messages this device received.
 */
public interface DeviceService {
    /**
     * Marks message qid with status (e.g. "2" delivered, "3" opened, "5" delivered in game).
     */
    void markMessage(String qid, String status, MessageMarkingListener listener);
}
