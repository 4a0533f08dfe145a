package com.syvitia.sdk.push.service;

import com.syvitia.sdk.error.IGGException;

/**
 * Tells whether a push message's state was reported to the server.
 */
public interface MessageMarkingListener {
    /**
     * err is IGGException.noneException() when the server took the new state.
     */
    void onMessageMarkingFinished(IGGException err);
}
