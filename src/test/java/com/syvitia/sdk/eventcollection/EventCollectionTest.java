/*
 * Drives events from the SDK's entry points and checks the JSON packets that reach EventEndpoints'
 * game and SDK streams. The entry points are the game event collector, the log collector,
 * SDKEventHelper, the HTTP client and the session id. setUp starts GameServer, drops earlier
 * account state and pre-initializes the modules with a fixed game id. Most tests then call
 * loadConfig, which writes the "ec" and "profiling" metadata and waits until the primary app
 * config has loaded, so events are routed by that config. Packets are found by polling a stream
 * with await. tearDown turns profiling off and destroys the event hub so the next test starts
 * fresh.
 */
package com.syvitia.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.eventcollection.bean.IGGEventImportance;
import com.syvitia.sdk.eventcollection.bean.IGGPredefinedEvent;
import com.syvitia.sdk.eventcollection.internal.core.EventCollectionContext;
import com.syvitia.sdk.service.IGGAppConfigService;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.sdk.service.network.http.request.HTTPRequest;
import com.syvitia.sdk.service.network.http.request.HTTPRequestConfig;
import com.syvitia.sdk.utils.common.eventcollection.SDKEvent;
import com.syvitia.sdk.utils.common.eventcollection.SDKEventHelper;
import com.syvitia.sdk.utils.modules.DataCenterModule;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import server.AppConfigEndpoints;
import server.EventEndpoints;

import server.GameServer;

/**
 * Game, log and SDK events (and reported request failures) from the SDK's entry points to the
 * stand-in's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCollectionTest {

    /**
     * The game id given to the configuration in setUp and expected back in each packet's context
     * as game_id.
     */
    private static final String GAME_ID = "3001";

    @Before
    public void setUp() throws Exception {
        GameServer.start();
        // Runs before ModulesManager.onCreate, so no account or session left by an earlier test is
        // picked up by this one.
        AccountTestSupport.dropEarlierState();
        ModulesManager.onCreate();
        IGGConfiguration configuration = new IGGConfiguration();
        configuration.setGameId(GAME_ID);
        configuration.setSecretKey("secret");
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);
    }

    @After
    public void tearDown() throws Exception {
        // An empty "ec" with a null profiling leaves no remote_api reporting open for the next
        // test.
        loadConfig(new JSONObject(), null); // profiling off again
        ModulesManager.eventHub().onDestroy();
    }

    @Test
    public void gameEventReachesTheGameStream() throws Exception {
        loadConfig();
        ModulesManager.onAsyncInit(); // the device's guest id
        EventCollectionContext.INSTANCE.getTracker().setIggId(null); // no player yet, as at a first start
        // Taken before the login, so the await below matches only the sdk.device packet the login
        // produces, not one already recorded at start.
        List<JSONObject> earlier = EventEndpoints.records(EventEndpoints.SDK_STREAM);
        IGGSession player = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        // Waiting for the device packet that carries the new player's IGG id makes the game event
        // below go out after the tracker has that id, which the context check relies on.
        await(EventEndpoints.SDK_STREAM, p -> !earlier.contains(p) && name(p).equals("sdk.device") // the login's
                && p.optJSONObject("context").optString("iggid").equals(player.getIGGId()));
        IGGEventCollector collector = new IGGEventCollection().eventCollector();
        // level_up is declared IMPORTANT, and the packet below shows that importance as level 4.
        collector.initialize(Collections.singletonList(new IGGPredefinedEvent("level_up", IGGEventImportance.IMPORTANT)));

        // The value is passed as a JSON string and arrives parsed as an object under event.value.
        collector.push("level_up", () -> "{\"level\":12}");

        JSONObject packet = await(EventEndpoints.GAME_STREAM, p -> name(p).equals("game.level_up"));
        assertEquals(4, packet.getJSONObject("event").getInt("level"));
        assertEquals(12, packet.getJSONObject("event").getJSONObject("value").getInt("level"));
        assertEquals(GAME_ID, packet.getJSONObject("context").getString("game_id"));
        assertEquals(player.getIGGId(), packet.getJSONObject("context").getString("iggid"));
        assertEquals("127.0.0.1", packet.getJSONObject("event").getString("ip"));
        assertEquals("v1", packet.getString("version"));
    }

    @Test
    public void logEventReachesTheGameStream() throws Exception {
        loadConfig();

        // warn arrives as the event game._.log, with the text under value.message and level 4.
        new IGGExperimentalEventCollection().logCollector().warn("disk almost full");

        JSONObject packet = await(EventEndpoints.GAME_STREAM, p -> name(p).equals("game._.log")
                && value(p, "value").optString("message").equals("disk almost full"));
        assertEquals(4, packet.getJSONObject("event").getInt("level"));
    }

    @Test
    public void sdkEventReachesTheSDKStreamMasked() throws Exception {
        loadConfig();
        // the hub's start records the device once
        await(EventEndpoints.SDK_STREAM, p -> name(p).equals("sdk.device"));
        SDKEvent event = new SDKEvent();
        event.setHTTPCode(503);
        // The query value "abc123" must come back as "***", and the path is reported without the
        // host.
        event.setURL("https://cgi.sdk.example/public/get_iggid_by_key?signed_key=abc123");

        // The HTTP status 503 becomes the code "http_503" under value_v1, sent at level 7.
        SDKEventHelper.Companion.sdkAPIFailedEvent(event);

        JSONObject packet = await(EventEndpoints.SDK_STREAM, p -> name(p).equals("sdk.api.failed")
                && value(p, "value_v1").optString("code").equals("http_503"));
        assertEquals(7, packet.getJSONObject("event").getInt("level"));
        assertEquals("/public/get_iggid_by_key?signed_key=***", value(packet, "value_v1").getString("path"));
    }

    @Test
    public void failedRequestIsReportedWhileProfilingIsOn() throws Exception {
        // Profiling's remote_api block is open with code 404 listed, so a request answered with
        // 404 is reported as sdk.api.failed.
        loadConfig(EventEndpoints.config(), new JSONObject().put("remote_api", new JSONObject().put("open", true).put("codes", new JSONArray().put(404))));

        // The path /no/such/api draws a 404, and the token's value is masked in the report's path.
        new HTTPClientImpl().execute(new HTTPRequest.Builder().method(HTTPRequest.GET)
                .url("https://cgi.sdk.example/no/such/api?token=abc").requestConfig(new HTTPRequestConfig()).build());

        JSONObject packet = await(EventEndpoints.SDK_STREAM, p -> name(p).equals("sdk.api.failed")
                && value(p, "value_v1").optString("path").equals("/no/such/api?token=***"));
        assertEquals("http_404", value(packet, "value_v1").getString("code"));
    }

    @Test
    public void newSessionGoesOutAsGameSessionCreated() throws Exception {
        loadConfig();

        // The nanoTime suffix makes each run's session id new, so the await cannot match a packet
        // from another test.
        DataCenterModule.setSessionId("session-" + System.nanoTime());

        JSONObject packet = await(EventEndpoints.SDK_STREAM, p -> name(p).equals("game.session.created")
                && p.optJSONObject("context").optString("session_id").equals(DataCenterModule.getSessionId()));
        assertEquals(9, packet.getJSONObject("event").getInt("level"));
        // Unlike sdk.device, this event carries no "sdk." prefix; the check below makes sure no
        // prefixed copy was sent as well.
        assertFalse(contains(EventEndpoints.SDK_STREAM, p -> name(p).equals("sdk.game.session.created")));
    }

    @Test
    public void beforeTheConfigSDKEventsGoToTheBuiltInStream() throws Exception {
        // With no loadConfig, the event gets the "sdk." prefix and goes to "sdk-default", where
        // the device event from the hub's start is expected too.
        SDKEventHelper.Companion.logEvent("before.config", new JSONObject().put("step", 1));

        await("sdk-default", p -> name(p).equals("sdk.before.config"));
        assertTrue(contains("sdk-default", p -> name(p).equals("sdk.device")));
    }

    private static void loadConfig() throws Exception {
        loadConfig(EventEndpoints.config(), null);
    }

    /**
     * Puts ec and profiling into the metadata served for GAME_ID, loads the primary config "main",
     * and waits until onAppConfigLoadFinished hands over a config. A failed load never sets the
     * reference.
     */
    private static void loadConfig(JSONObject ec, JSONObject profiling) throws Exception {
        AppConfigEndpoints.metadata(GAME_ID).put("ec", ec).put("profiling", profiling);
        AtomicReference<IGGPrimaryAppConfig> loaded = new AtomicReference<>();
        new IGGAppConfigService().loadPrimaryConfig("main", new IGGAppConfigService.PrimaryAppConfigListener() {
            @Override
            public void onAppConfigLoadFailed(IGGPrimaryAppConfigBackup backup, IGGEasternStandardTime time, IGGException error) {
            }

            @Override
            public void onAppConfigLoadFinished(IGGPrimaryAppConfig config, IGGEasternStandardTime time) {
                loaded.set(config);
            }
        });
        AccountTestSupport.await(loaded);
    }

    private static String name(JSONObject packet) {
        return packet.optJSONObject("event").optString("name");
    }

    private static JSONObject value(JSONObject packet, String key) {
        // A missing key gives an empty object instead of null, so optString on it yields "" and a
        // predicate simply does not match.
        JSONObject value = packet.optJSONObject("event").optJSONObject(key);
        return value == null ? new JSONObject() : value;
    }

    private static boolean contains(String stream, Predicate<JSONObject> match) {
        return EventEndpoints.records(stream).stream().anyMatch(match);
    }

    /**
     * Polls the stream every 20 ms for up to 10 seconds and returns the first matching record. On
     * timeout it fails and prints the whole stream, so the packets that did arrive can be seen.
     */
    private static JSONObject await(String stream, Predicate<JSONObject> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The records are read again on each pass, since packets arrive after the call that
            // produced them has returned.
            List<JSONObject> records = EventEndpoints.records(stream);
            for (JSONObject record : records) {
                if (match.test(record)) {
                    return record;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no such packet on " + stream + ": " + EventEndpoints.records(stream));
    }
}
