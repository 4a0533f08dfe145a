/*
 * Declares the real-name verification operations: showing and closing the web panel, and
 * requesting the player's state.
 */
package com.syvitia.sdk.realname.helper;

import android.content.Context;

import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.syvitia.sdk.realname.IGGVerificationStateListener;

public interface RealNameVerification {
    void showPanel(Context context, IGGVerificationPanelListener listener);

    void closePanel();

    void requestState(IGGVerificationStateListener listener);
}
