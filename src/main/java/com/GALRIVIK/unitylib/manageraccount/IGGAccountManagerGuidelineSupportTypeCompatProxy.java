/*
 * Gives the account-management guideline component the current session and the list of login types
 * the app accepts.
 */
package com.GALRIVIK.unitylib.manageraccount;

import com.GALRIVIK.unitylib.CommonConfig;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineCompatProxy;

import java.util.ArrayList;
import java.util.List;

public class IGGAccountManagerGuidelineSupportTypeCompatProxy implements IGGAccountManagerGuidelineCompatProxy {


    @Override
    public IGGSession getIGGSession() {
        // Returns whatever session the session manager holds at the moment of the call; nothing is
        // cached here.
        return IGGSessionManager.sharedInstance().currentSession();
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        // A new list is built on each call, so callers may change it freely. The five types below
        // are always included in this order, and QUICK_SDK is appended as a sixth only when
        // CommonConfig.IsChina() is true.
        List<String> supportedLoginTypes = new ArrayList<>();
        supportedLoginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT));
        supportedLoginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GUEST));
        supportedLoginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.FACEBOOK));
        supportedLoginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY));
        supportedLoginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.HUAWEI));
        if (CommonConfig.IsChina()) {
            supportedLoginTypes.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.QUICK_SDK));
        }
        return supportedLoginTypes;
    }
}
