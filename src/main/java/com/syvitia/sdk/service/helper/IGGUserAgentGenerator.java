package com.syvitia.sdk.service.helper;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.VersionUtil;

/**
 * 生成 user-agent :
 * 游戏ID/版本号 http.agent SDK版本标识
 */
public class IGGUserAgentGenerator {

    /**
     * @return user-agent, using the context from ModulesManager
     */
    public String generate() {
        return generate(ModulesManager.getContext());
    }

    /**
     * @param context android  context
     * @return user-agent (android sdk)
     */
    public String generate(Context context) {
        // The configuration singleton must hold a game id before this call. Example: "1051/2.3.0 "
        // + http.agent + " " + SDK tag; an unset http.agent appears as "null".
        String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
        return gameId + "/" + DeviceUtil.getAppVersionName(context) + " " + System.getProperty("http.agent") + " " + VersionUtil.getIGGSDKVersionUserAgent();
    }

}
