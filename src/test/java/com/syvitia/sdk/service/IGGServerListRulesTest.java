/*
 * Tests how CGI requests choose among UMS server prefixes. setUp starts GameServer on loopback and
 * clears sdk.server so requests use the listed prefixes as given. It also routes a login that
 * counts its answers and re-runs module startup with no UMS builder. Each test posts a primary app
 * config carrying a ums block (prefix list, rule mode and updated_at), runs one login and waits
 * for its listener. A fresh IGGServiceURLBuilderManager then shows the prefix order the next start
 * would use.
 */
package com.syvitia.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.utils.modules.ModulesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.GameServer;

/**
 * Server-list rules of the CGI requests: the UMS list comes with the primary app config, a request
 * tries its prefixes in turn, "4000" (no answer) moves on to the next one, and in PICK_OVER mode the
 * prefix that answered is tried first from the next start on, while the list is the same.
 * Requests go to real loopback addresses here (sdk.server unset): a closed port and the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGServerListRulesTest {

    /**
     * Loopback port 1 with nothing listening, so a request there gets no answer and fails with
     * 4000.
     */
    private static final String DEAD = "http://127.0.0.1:1";
    /**
     * Static because the route lambda registered with GameServer increments it; it is reset in
     * setUp after routing.
     */
    private static final AtomicInteger answered = new AtomicInteger();

    private final Context context = RuntimeEnvironment.getApplication();
    private final IGGConfiguration configuration = new IGGConfiguration();
    /**
     * Base URL returned by GameServer.start, used as the prefix that answers.
     */
    private String live;

    @Before
    public void setUp() {
        live = GameServer.start();
        // Without clearing it, a value left by another test class would send every request to one
        // server whatever its prefix.
        System.clearProperty("sdk.server");
        GameServer.route("POST", "/test/cgi/login", request -> {
            answered.incrementAndGet();
            // With the UNFLAT_STRUCT request type, the listener's responseData is the "0" entry
            // under result, so iggid is read from it directly.
            return GameServer.Response.json(new JSONObject().put("errCode", 0).put("shortErrCode", "0")
                    .put("result", new JSONObject().put("0", new JSONObject().put("iggid", "42"))));
        });
        answered.set(0);
        configuration.setGameId("3001");
        // Re-runs module startup for game id 3001. The UMS builder is then set to null, so any
        // list from earlier tests is dropped and the list must come from announce.
        ModulesManager.onCreate();
        ModulesManager.onPreInit(context, configuration);
        ModulesManager.serviceURLBuilderManager().setServiceURLBuilderUMS(null);
    }

    @After
    public void tearDown() {
        GameServer.start();
    }

    @Test
    public void error4000MovesToTheNextURLAndPickOverKeepsTheOneThatAnswered() throws Exception {
        // DEAD is listed first, so the login has to fail there and move on to live.
        announce(ums("PICK_OVER", "t1", DEAD, live));

        Answer answer = login();

        assertEquals(false, answer.exception.isOccurred());
        assertEquals("42", answer.data.getString("iggid"));
        // Exactly one answer shows that the login reached live once, after DEAD failed.
        assertEquals(1, answered.get());
        // In PICK_OVER mode with the same updated_at, the prefix that answered moves to the front
        // at the next start.
        assertEquals(Arrays.asList(live, DEAD), prefixesAtNextStart(ums("PICK_OVER", "t1", DEAD, live)));
        // a list with a new updated_at drops the pick
        assertEquals(Arrays.asList(DEAD, live), prefixesAtNextStart(ums("PICK_OVER", "t2", DEAD, live)));
    }

    @Test
    public void generalModeKeepsTheListedOrder() throws Exception {
        announce(ums("GENERAL", "t1", DEAD, live));

        login();

        // GENERAL mode keeps the listed order even though live answered.
        assertEquals(Arrays.asList(DEAD, live), prefixesAtNextStart(ums("GENERAL", "t1", DEAD, live)));
    }

    @Test
    public void noPrefixAnsweringReportsTheLast4000Once() throws Exception {
        // Both prefixes are closed ports, so every try gives 4000.
        announce(ums("GENERAL", "t1", DEAD, "http://127.0.0.1:2"));

        Answer answer = login();

        assertEquals("4000", answer.exception.getCode());
        // Sleeping and idling give a second, late callback time to arrive before the check that
        // exactly one call came.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answer.calls.get());
    }

    /**
     * Builds {"ums":{"sal":[prefixes],"sal_rule_mode":mode,"updated_at":updatedAt}}. The tests
     * only need a different string, such as t1 against t2, to mark a new list.
     */
    private static JSONObject ums(String mode, String updatedAt, String... prefixes) throws Exception {
        return new JSONObject().put("ums", new JSONObject()
                .put("sal", new JSONArray(Arrays.asList(prefixes)))
                .put("sal_rule_mode", mode)
                .put("updated_at", updatedAt));
    }

    /**
     * Posts the config as a primary_app_config_notification on the notification center, where URL
     * builder managers that are listening pick up its ums block.
     */
    private static void announce(JSONObject metaData) {
        IGGPrimaryAppConfig config = new IGGPrimaryAppConfig();
        config.setMetaData(metaData.toString());
        ModulesManager.notificationCenter().postNotification(
                new IGGNotification("primary_app_config_notification", new LoadedPrimaryAppConfigEvent(config)));
    }

    /**
     * The UMS prefixes a new start gets from the same primary app config.
     */
    private List<String> prefixesAtNextStart(JSONObject metaData) {
        // A separate manager instance stands for a new app start. It is pre-initialised before the
        // config is announced so it receives it, and destroyed afterwards.
        com.syvitia.sdk.service.helper.prefixengine.IGGServiceURLBuilderManager next =
                new com.syvitia.sdk.service.helper.prefixengine.IGGServiceURLBuilderManager();
        next.onPreInit(context, configuration);
        announce(metaData);
        List<String> prefixes = new ArrayList<>();
        // Uses the prefixengine IGGRuleType, which is a different type from the service.request
        // IGGRuleType imported for the login.
        for (LinkInfo link : next.getServiceURLBuilder(configuration,
                com.syvitia.sdk.service.helper.prefixengine.IGGRuleType.UMS, "/test").getPrefixes()) {
            prefixes.add(link.getPrefix());
        }
        next.onDestroy();
        return prefixes;
    }

    /**
     * Builds a POST UMS request for the login path with short_code=1 and runs it with the legacy
     * CGI request. It then polls the main looper for up to 15 s until the listener sets exception,
     * which the listener also does on success.
     */
    private Answer login() throws InterruptedException {
        final Answer answer = new Answer();
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
                        .getServiceURLBuilder(context, IGGRuleType.UMS, "/test/cgi/login?short_code=1"))
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, JSONObject responseData, String res) {
                        answer.calls.incrementAndGet();
                        answer.data = responseData;
                        answer.exception = exception;
                    }
                })
                .build();
        new IGGServiceCall(context).call(request, new IGGCGIServiceLegacyRequest());
        long end = System.currentTimeMillis() + 15000;
        while (answer.exception == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer", answer.exception);
        return answer;
    }

    /**
     * The fields are volatile or atomic because the listener may run on a thread other than the
     * polling one. calls counts listener invocations so duplicates can be caught.
     */
    private static class Answer {
        final AtomicInteger calls = new AtomicInteger();
        volatile JSONObject data;
        volatile IGGException exception;
    }
}
