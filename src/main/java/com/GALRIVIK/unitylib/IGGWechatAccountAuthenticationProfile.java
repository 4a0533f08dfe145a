/*
 * WeChat authorization profile whose toString wraps the token as JSON, e.g. token abc gives
 * {"code":"abc"}, and whose platform is "wechat".
 */
package com.GALRIVIK.unitylib;

import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;

public class IGGWechatAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    @Override
    public String toString() {
        return "{" +
                    "\"code\":"+"\"" + getToken() +"\""+
                "}";
    }

    @Override
    public String getPlatform() {
        return "wechat";
    }
}
