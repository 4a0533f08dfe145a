/*
 * Starts the SDK through IGGSDK.kungfu() with an IGGConfigurationProvider against the local game
 * server, and checks what initialize and startup give: the primary app config and its effects when
 * the config endpoint answers, a backup or nothing when it is down, and then the prepared modules,
 * quick login, session, forum URL and game id switch. The start helper records the listener's
 * answer as {config, backup, current time}, filling the config from onInitialized and the backup
 * from onFailback.
 */
package com.syvitia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.service.helper.prefixengine.IGGRuleType;
import com.syvitia.sdk.utils.modules.DataCenterModule;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import server.AppConfigEndpoints;
import server.GameServer;

/**
 * The SDK's start as a game drives it: IGGSDK.kungfu() with a configuration provider.
 */
@RunWith(RobolectricTestRunner.class)
public class KungfuTest {

    @Before
    public void setUp() {
        GameServer.start();
    }

    @After
    public void tearDown() {
        AppConfigEndpoints.setDown(false);
    }

    /**
     * Builds a provider for the given game id and calls initialize; the answer arrives through the
     * listener, so callers await the result reference instead of reading it right after this
     * returns.
     */
    private static Kungfu start(String gameId, AtomicReference<Object[]> result) {
        // The previous test's Application is gone: its push receiver is not unregistered again.
        IGGNotificationMessageCenter.sharedInstance().setIfReg(false);
        Application app = RuntimeEnvironment.getApplication();
        Kungfu kungfu = IGGSDK.kungfu();
        kungfu.setConfigurationProvider(new IGGConfigurationProvider(app, null, gameId, "secret", "pay", null));
        kungfu.initialize("metaData", new Kungfu.IGGSDKInitFinishedListener() {
            @Override
            public void onFailback(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime current) {
                result.set(new Object[]{null, backup, current});
            }

            @Override
            public void onInitialized(IGGPrimaryAppConfig config, IGGEasternStandardTime current) {
                result.set(new Object[]{config, null, current});
            }
        });
        return kungfu;
    }

    @Test
    public void initializeLoadsThePrimaryAppConfig() throws Exception {
        // The rating added to the server's "Misc" content and the game flag added to the metadata
        // come back in the config as rating status "2" and gameFlags=5.
        AppConfigEndpoints.content("3001").getJSONObject("Misc").put("rating", 2);
        AppConfigEndpoints.metadata("3001").getJSONObject("flags").put("game", 5);
        AtomicReference<Object[]> result = new AtomicReference<>();
        Kungfu kungfu = start("3001", result);
        IGGPrimaryAppConfig config = (IGGPrimaryAppConfig) AccountTestSupport.await(result)[0];

        assertNotNull(config);
        assertEquals("2", config.getAppRatingStatus());
        assertTrue(config.toString().contains("gameFlags=5"));
        assertTrue(!config.toString().contains("maintenance=null") && !config.toString().contains("announcements=null"));
        assertEquals("3001", kungfu.getGameId());
        assertTrue(ModulesManager.isInited());
        // the config's server lists reached the prefix engine
        assertEquals(GameServer.baseUrl(), ModulesManager.serviceURLBuilderManager().getServerListModels()
                .get(IGGRuleType.UMS).getPickPrefix().get(0).getPrefix());
    }

    @Test
    public void serverDownGivesTheCachedBackup() throws Exception {
        AppConfigEndpoints.setDown(true);
        AtomicReference<Object[]> never = new AtomicReference<>();
        start("3012", never);
        Object[] noBackup = AccountTestSupport.await(never);
        // Game 3012 had no successful initialize before this, so onFailback gives neither a config
        // nor a backup.
        assertNull(noBackup[0]);
        assertNull(noBackup[1]);
        AppConfigEndpoints.setDown(false);

        AtomicReference<Object[]> first = new AtomicReference<>();
        start("3002", first);
        // This successful start for 3002 while the server is up is what lets the later failed
        // start for 3002 return a backup.
        assertNotNull(AccountTestSupport.await(first)[0]);

        AppConfigEndpoints.setDown(true);
        AtomicReference<Object[]> second = new AtomicReference<>();
        start("3002", second);
        Object[] answer = AccountTestSupport.await(second);

        assertNull(answer[0]);
        IGGPrimaryAppConfigBackup backup = (IGGPrimaryAppConfigBackup) answer[1];
        assertNotNull(backup);
        // The backup's app config is marked as local, and a current time is still given alongside
        // it.
        assertTrue(backup.appConf.isLocalConfig());
        assertNotNull(answer[2]);
    }

    @Test
    public void modulesLoginSessionAndGameIdAfterInitialize() throws Exception {
        AtomicReference<Object[]> result = new AtomicReference<>();
        Kungfu kungfu = start("3003", result);
        AccountTestSupport.await(result);
        kungfu.startup();

        // getPreparedCompliance returns the same object on each call, while the in-app purchase
        // module is null in this setup.
        assertSame(kungfu.getPreparedCompliance(), kungfu.getPreparedCompliance());
        assertNotNull(kungfu.getPreparedEventCollection());
        assertNotNull(kungfu.getPreparedAccountManagementGuideline());
        assertNotNull(kungfu.getPreparedAgreementSigning());
        assertNull(kungfu.getPreparedInAppPurchase());
        AtomicReference<IGGException> prepared = new AtomicReference<>();
        kungfu.prepareTranslator(prepared::set);
        // prepareTranslator reports through its callback; an exception whose isNone() is true
        // means it was prepared without error.
        assertTrue(prepared.get().isNone());

        AtomicReference<Object> login = new AtomicReference<>();
        kungfu.quickLogin(new IGGQuickLoginListener() {
            @Override
            public void OnError(IGGException e) {
                login.set(e);
            }

            @Override
            public void OnLoggedIn(IGGSession session) {
                login.set(session);
            }
        });
        IGGSession session = (IGGSession) AccountTestSupport.await(login);
        assertTrue(session.getIGGId().length() > 0);
        // the app profile keeps the first start and the last login
        assertNotNull(IGGAppProfile.sharedInstance().getCreateAtTime());
        assertNotNull(IGGAppProfile.sharedInstance().getLastLoginTime());
        // The UDID carries the same "uuid:" prefix that toGuestDeviceId puts on a uuid.
        assertTrue(kungfu.UDID().startsWith("uuid:"));

        AtomicReference<String> url = new AtomicReference<>();
        kungfu.getPreparedURLBundle().forumURL((error, forum) -> url.set(forum));
        // The forum URL is asked for after the login above and carries the game id 3003, a uid and
        // a non-empty sso_token.
        assertTrue(AccountTestSupport.await(url).matches(".*/game/forum/3003\\?uid=.*&sso_token=[^&]+.*"));

        kungfu.onGameSessionCreated("session-1");
        // The id given to onGameSessionCreated is what DataCenterModule's static getter then
        // returns.
        assertEquals("session-1", DataCenterModule.getSessionId());
        assertTrue(kungfu.switchGameId("3004"));
        assertEquals("3004", kungfu.getGameId());
    }
}
