package com.syvitia.sdk.kit.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Told when a module asked for through Kungfu.prepare... is ready.
 */
public interface IGGOnPreparedListener {
    void onPrepared(IGGException exception);
}
