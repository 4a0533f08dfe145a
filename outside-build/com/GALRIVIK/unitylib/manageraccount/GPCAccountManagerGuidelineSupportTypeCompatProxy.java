package com.GALRIVIK.unitylib.manageraccount;

import com.GALRIVIK.unitylib.CommonConfig;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagerGuidelineCompatProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the guideline the current session and the login types this app accepts.
 */
public class GPCAccountManagerGuidelineSupportTypeCompatProxy implements GPCAccountManagerGuidelineCompatProxy {

    @Override
    public GPCSession getSession() {
        return GPCSessionManager.sharedInstance().currentSession();
    }

    @Override
    public List<String> getSupportedLoginTypes() {
        // A new list is built on each call: GPC account, guest, Facebook, Google Play and Huawei,
        // plus QUICK_SDK only when CommonConfig.IsChina() is true.
        List<String> list = new ArrayList<>();
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GPC_ACCOUNT));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GUEST));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.FACEBOOK));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.GOOGLE_PLAY));
        list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.HUAWEI));
        if(CommonConfig.IsChina())
        {
            list.add(GPCSDKConstant.GPCLoginType.getLoginTypeValue(GPCSDKConstant.GPCLoginType.QUICK_SDK));
        }
        return list;
    }
}
