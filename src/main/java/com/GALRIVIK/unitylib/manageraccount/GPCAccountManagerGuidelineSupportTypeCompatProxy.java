/*
 * Tells the account-management guideline which session to use and which login types it supports.
 * getIGGSession returns the session manager's current session, which may be null.
 * getSupportedLoginTypes builds a new list each call with five login-type values in fixed order,
 * and adds QUICK_SDK as a sixth only when CommonConfig.IsChina() is true. AccountHelper.loadUser
 * installs a new instance before every load.
 */
package com.GALRIVIK.unitylib.manageraccount;

import com.GALRIVIK.unitylib.CommonConfig;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineCompatProxy;

import java.util.ArrayList;
import java.util.List;

public class GPCAccountManagerGuidelineSupportTypeCompatProxy implements IGGAccountManagerGuidelineCompatProxy {

    @Override
    public IGGSession getIGGSession() {
        return IGGSessionManager.sharedInstance().currentSession();
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        List<String> list = new ArrayList<>();
        list.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT));
        list.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GUEST));
        list.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.FACEBOOK));
        list.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY));
        list.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.HUAWEI));
        if(CommonConfig.IsChina())
        {
            list.add(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.QUICK_SDK));
        }
        return list;
    }
}
