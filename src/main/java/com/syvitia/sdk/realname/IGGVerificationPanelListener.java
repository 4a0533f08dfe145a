package com.syvitia.sdk.realname;

import com.syvitia.sdk.error.IGGException;

/**
 * Told when the real-name verification panel closes, or when it cannot be shown.
 */
public interface IGGVerificationPanelListener {
    void onClose();

    void onError(IGGException exception);
}
