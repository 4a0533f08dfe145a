package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The proxy the guideline uses until the game sets its own: the current session, and every login
 * type the SDK knows.
 */
public class IGGAccountManagerGuidelineDefaultCompatProxy implements IGGAccountManagerGuidelineCompatProxy {

    @Override
    public IGGSession getIGGSession() {
        return IGGSessionManager.sharedInstance().currentSession();
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        List<String> types = new ArrayList<String>();
        for (IGGSDKConstant.IGGLoginType loginType : IGGSDKConstant.IGGLoginType.values()) {
            if (loginType != IGGSDKConstant.IGGLoginType.NONE) {
                types.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(loginType));
            }
        }
        return types;
    }
}
