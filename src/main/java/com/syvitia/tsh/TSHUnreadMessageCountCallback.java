package com.syvitia.tsh;

/**
 * Told the number of help-desk replies the player has not read yet, each time the push bridge
 * asks the help desk (when set, when a help-desk push arrives, when the panel closes).
 */
public interface TSHUnreadMessageCountCallback {

    void onUnreadMessageCount(int count);
}
