package com.syvitia.sdk.utils.modules.matcher.service;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;

/**
 * A service reached by one host in the domain of the configuration: "{name}.{domain}", e.g.
 * "goto.vendor.example".
 */
public class NormalURLService implements IURLService {

    protected String name;

    public NormalURLService(String name) {
        this.name = name;
    }

    /**
     * China mainland games have their own domain whatever the family; otherwise the family picks
     * it: IGG "vendor.example", FP "partner.example", GAMES_HUB "gameshub.example".
     */
    static String domain(IGGConfiguration configuration) {
        if (configuration.isChinaMainland()) {
            return "vendor-cn.example";
        }
        if (configuration.getFamily() == IGGSDKConstant.IGGFamily.FP) {
            return "partner.example";
        }
        if (configuration.getFamily() == IGGSDKConstant.IGGFamily.GAMES_HUB) {
            return "gameshub.example";
        }
        return "vendor.example";
    }

    @Override
    public String host(IGGConfiguration configuration) {
        return name + "." + domain(configuration);
    }
}
