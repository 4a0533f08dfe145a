/*
 * Supplies the access key from the shared session manager and the game id from the shared
 * configuration manager. With no current session, the access key is the empty string.
 */
package com.syvitia.sdk.account.friends.service;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.friends.IGGFriendsCompatProxy;

public class FriendsDefaultCompatProxy implements IGGFriendsCompatProxy {
    @Override
    public String getAccessKey() {
        if (IGGSessionManager.sharedInstance().currentSession() == null) {
            return "";
        }
        return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    @Override
    public String getGameId() {
        return IGGConfigurationManager.sharedInstance().configuration().getGameId();
    }
}
