/*
 * Checks that IGGEnvHelper's passport URLs follow the selected environment: product and test share
 * one host, dev has its own HTTP host, and an unknown number falls back to the product URLs.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class IGGEnvHelperTest {

    /**
     * switchEnv changes static state, so each test ends back on ENV_PRODUCT or later tests would
     * see the dev or fallback hosts.
     */
    @After
    public void backToProduct() {
        IGGEnvHelper.switchEnv(IGGEnvHelper.ENV_PRODUCT);
    }

    @Test
    public void passportHostFollowsTheEnvironment() {
        assertEquals("https://accounts.vendor.example/", IGGEnvHelper.getIGGPassportHost());

        IGGEnvHelper.switchEnv(IGGEnvHelper.ENV_DEV);
        assertEquals("http://accounts.develop.devhost.example/", IGGEnvHelper.getIGGPassportHost());
        assertEquals("http://accounts.develop.devhost.example/embed/result", IGGEnvHelper.getIGGPassportResultURL());

        IGGEnvHelper.switchEnv(IGGEnvHelper.ENV_TEST);
        assertEquals("https://accounts.vendor.example/", IGGEnvHelper.getIGGPassportHost());
    }

    @Test
    public void unknownEnvironmentFallsBackToProduct() {
        IGGEnvHelper.switchEnv(7);
        assertEquals("https://accounts.vendor.example/embed/entry?scenario=%s&timezone=%s", IGGEnvHelper.getIGGPassportAuthURL());
        assertEquals("https://standby-cgi.vendor.example", IGGEnvHelper.getHTTPSStandbyCGIURL());
    }
}
