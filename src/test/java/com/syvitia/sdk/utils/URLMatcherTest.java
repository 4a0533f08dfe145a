/*
 * Checks the URLs that APIGatewayURLsMatcher and AppConfMatcher build from an IGGConfiguration,
 * with game id 1051 in every case. The gateway test pins the full list for IGG and only the first
 * entry for other families and the mainland flag. The app-config test fixes the first CDNType and
 * derives the host label from that enum's name.
 */
package com.syvitia.sdk.utils;

import static org.junit.Assert.assertEquals;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.service.appconf.AppConfMatcher;
import com.syvitia.sdk.service.helper.prefixengine.ag.APIGatewayURLsMatcher;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

/**
 * Host choice of the URL matchers by configuration, through the matchers the SDK builds its
 * URLs with.
 */
public class URLMatcherTest {

    /**
     * A fresh configuration on every call, so settings from one case cannot leak into another.
     */
    private static IGGConfiguration configuration(IGGSDKConstant.IGGFamily family, boolean chinaMainland) {
        IGGConfiguration configuration = new IGGConfiguration();
        configuration.setGameId("1051");
        configuration.setFamily(family);
        configuration.setChinaMainland(chinaMainland);
        return configuration;
    }

    @Test
    public void apiGatewayHostsFollowFamilyAndChinaMainland() {
        // For IGG outside the mainland the list has four entries: the two hosts over https, then
        // the same two over http.
        assertEquals(Arrays.asList("https://apis-dsa.vendor.example", "https://apis.vendor.example",
                        "http://apis-dsa.vendor.example", "http://apis.vendor.example"),
                new APIGatewayURLsMatcher(configuration(IGGSDKConstant.IGGFamily.IGG, false)).URLs());
        // Only the first entry is checked from here on, which is enough to show the domain each
        // family and mainland setting picks.
        assertEquals("https://apis-dsa.partner.example",
                new APIGatewayURLsMatcher(configuration(IGGSDKConstant.IGGFamily.FP, false)).URLs().get(0));
        assertEquals("https://apis-dsa.gameshub.example",
                new APIGatewayURLsMatcher(configuration(IGGSDKConstant.IGGFamily.GAMES_HUB, false)).URLs().get(0));
        assertEquals("https://apis-dsa.vendor-cn.example",
                new APIGatewayURLsMatcher(configuration(IGGSDKConstant.IGGFamily.FP, true)).URLs().get(0));
    }

    @Test
    public void appConfigHostIsTheRegionalNodeOfTheCDN() {
        IGGSDKConstant.CDNType cdn = IGGSDKConstant.CDNType.values()[0];
        // The host label is the enum name in lowercase with underscores turned into hyphens; a
        // name such as A_B becomes a-b.
        String cdnPart = cdn.name().toLowerCase(Locale.US).replace('_', '-');
        IGGConfiguration configuration = configuration(IGGSDKConstant.IGGFamily.IGG, false);

        assertEquals("https://config." + cdnPart + ".vendor.example/appconf/1051/main.json?v=4",
                new AppConfMatcher(configuration, "main", IGGSDKConstant.IGGAppConfigContentFormat.JSON, cdn).URL());

        // With both a data center and a regional center set, the regional one prefixes the host,
        // and the XML format switches the extension to .xml.
        configuration.setDataCenter(IGGSDKConstant.IGGIDC.SG);
        configuration.setRegionalCenter(IGGSDKConstant.IGGIDC.TW);
        assertEquals("https://tw-config." + cdnPart + ".vendor.example/appconf/1051/main.xml?v=4",
                new AppConfMatcher(configuration, "main", IGGSDKConstant.IGGAppConfigContentFormat.XML, cdn).URL());

        // Clearing the regional center falls back to the data center's prefix.
        configuration.setRegionalCenter(null);
        assertEquals("https://sg-config." + cdnPart + ".vendor.example/appconf/1051/main.json?v=4",
                new AppConfMatcher(configuration, "main", IGGSDKConstant.IGGAppConfigContentFormat.JSON, cdn).URL());
    }
}
