/*
 * Starts the SDK, logs a player in and sets a game delegate that supplies the reporter's character
 * and server. Reports then go through IGGInGameReporting, and the test checks what ModuleEndpoints
 * received or the error returned. report turns the listener's callback into a return value by
 * storing it in an AtomicReference and waiting on it.
 */
package com.syvitia.sdk.ingamereporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGGameDelegate;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.bean.IGGCharacter;
import com.syvitia.sdk.bean.IGGServerInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation;
import com.syvitia.sdk.ingamereporting.error.IGGInGameReportingErrorCode;
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.ModuleEndpoints;

/**
 * A player of a game server reports another one for a rule violation.
 */
@RunWith(RobolectricTestRunner.class)
public class InGameReportingTest {

    private IGGSession session;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // Element 1 of quickLogin's result is the session; its IGG id is the reporter id expected
        // in the request.
        session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        // The delegate's character name is sent as char_name and its server info's 12 as
        // server_id, as the first test checks.
        IGGConfigurationManager.sharedInstance().configuration().setGameDelegate(new IGGGameDelegate() {
            @Override
            public IGGCharacter getCharacter() {
                return new IGGCharacter("c-7", "Reporter");
            }

            @Override
            public IGGServerInfo getServerInfo() {
                return new IGGServerInfo(12);
            }
        });
    }

    private static IGGException report(IGGRuleViolation violation) {
        final AtomicReference<IGGException> result = new AtomicReference<>();
        new IGGInGameReporting().report(violation, new IGGInGameReportingListener() {
            @Override
            public void onResult(IGGException exception) {
                result.set(exception);
            }
        });
        return AccountTestSupport.await(result);
    }

    @Test
    public void aReportReachesTheServer() {
        // The count taken before sending is the index the new report lands at, even when earlier
        // tests left reports behind.
        int before = ModuleEndpoints.reports().size();
        // The arguments "20001", "speed hack in arena" and "cheating" come back as target_iggid,
        // content and type.
        IGGRuleViolation violation = new IGGRuleViolation("20001", "Cheater", "speed hack in arena", 12, "cheating", "round 3");

        assertFalse(report(violation).isOccurred());

        Map<String, String> received = ModuleEndpoints.reports().get(before);
        assertEquals(session.getIGGId(), received.get("iggid"));
        assertEquals("Reporter", received.get("char_name"));
        assertEquals("12", received.get("server_id"));
        assertEquals("20001", received.get("target_iggid"));
        assertEquals("cheating", received.get("type"));
        assertEquals("speed hack in arena", received.get("content"));
    }

    @Test
    public void aRefusedReportIsABusinessError() {
        // With empty content and type the report is refused. It comes back as the business error
        // code, wrapping an underlying exception with code "400".
        IGGException refused = report(new IGGRuleViolation("20001", "Cheater", "", 12, "", ""));
        assertEquals(IGGInGameReportingErrorCode.IN_GAME_REPORTING_ERROR_FOR_BUSINESS, refused.getCode());
        assertEquals("400", refused.getUnderlyingException().getCode());
    }
}
