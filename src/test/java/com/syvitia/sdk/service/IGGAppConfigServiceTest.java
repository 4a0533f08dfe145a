package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGSDKFundamental;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppConfigEndpoints;
import server.GameServer;

/**
 * Loading the primary app config as IGGSDKFundamental does at start-up, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGAppConfigServiceTest {

    private IGGSDKFundamental fundamental;

    @Before
    public void setUp() {
        GameServer.start();
        fundamental = new IGGSDKFundamental();
        fundamental.onCreate();
    }

    @After
    public void tearDown() {
        AppConfigEndpoints.setDown(false);
    }

    @Test
    public void loadedConfigGivesItsFieldsAndItsServerLists() throws Exception {
        preInit("2001");
        AppConfigEndpoints.content("2001").getJSONObject("Misc").put("rating", 3);
        AppConfigEndpoints.metadata("2001").getJSONObject("flags").put("game", 7);

        Result result = load();

        assertNotNull(result.config);
        assertEquals("asap", result.config.getInformType());
        assertEquals("3", result.config.getAppRatingStatus());
        assertTrue(result.config.toString().contains("gameFlags=7"));
        assertEquals(IGGSDKConstant.IGGAppSource.SERVER, result.config.getSource());
        assertTrue(Math.abs(result.time.getTimestamp() - System.currentTimeMillis() / 1000) < 60);
        // the primary_app_config_notification gave the prefix engine the stand-in as UMS server
        assertEquals(GameServer.baseUrl(), ModulesManager.serviceURLBuilderManager().getServerListModels()
                .get(IGGRuleType.UMS).getPickPrefix().get(0).getPrefix());
    }

    @Test
    public void serverDownGivesTheBackupOfTheLastLoad() throws Exception {
        preInit("2002");
        assertNotNull(load().config);
        AppConfigEndpoints.setDown(true);

        Result result = load();

        assertNull(result.config);
        assertNotNull(result.backup);
        assertEquals("asap", result.backup.appConf.getInformType());
        assertEquals(IGGSDKConstant.IGGAppSource.BACKUP, result.backup.appConf.getSource());
        assertTrue(result.backup.appConf.isLocalConfig());
        assertTrue(result.backup.backupsTimeStamp > 0);
    }

    @Test
    public void serverDownWithoutBackupGivesNone() throws Exception {
        preInit("2003");
        AppConfigEndpoints.setDown(true);

        Result result = load();

        assertTrue(result.failedBack);
        assertNull(result.backup);
        assertNotNull(result.time.getTimestamp());
    }

    private static void preInit(String gameId) {
        IGGConfiguration configuration = new IGGConfiguration();
        configuration.setGameId(gameId);
        configuration.setSecretKey("secret");
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);
    }

    private Result load() throws InterruptedException {
        final Result result = new Result();
        fundamental.getAppConfig("metaData", new IGGSDKFundamental.IGGSDKInitFinishedListener() {
            @Override
            public void onInitialized(IGGPrimaryAppConfig appConfig, IGGEasternStandardTime serverTime) {
                result.config = appConfig;
                result.time = serverTime;
            }

            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime serverTime) {
                result.failedBack = true;
                result.backup = appConfigBackup;
                result.time = serverTime;
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (result.time == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", result.time);
        return result;
    }

    private static class Result {
        volatile IGGPrimaryAppConfig config;
        volatile IGGPrimaryAppConfigBackup backup;
        volatile boolean failedBack;
        volatile IGGEasternStandardTime time;
    }
}
