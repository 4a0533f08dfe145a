/*
 * Exercises the web SSO token of a session. `request` wraps the listener-based
 * `requestSSOTokenForWeb` into a pair: the error and the token, read back through
 * AccountTestSupport.await. The first test asks twice and compares the tokens, then destroys the
 * session manager and restores the session to read the saved token. The second test runs offline:
 * it asks once with no token held, then sets an already expired token and asks again.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.ssotoken.IGGSSOToken;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The web SSO token of a session: asked from the gateway, then served from the session while
 * valid, and kept across a restart; when the gateway fails, a token held earlier is used, and
 * without one the request fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SSOTokenTest {

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
    }

    /**
     * Returns a two-element array with the IGGException at index 0 and the token string at index
     * 1. The token can be null, as the offline test asserts.
     */
    private static Object[] request(IGGSession session) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        session.requestSSOTokenForWeb("test", new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException error, String ssoToken) {
                result.set(new Object[]{error, ssoToken});
            }
        });
        return AccountTestSupport.await(result);
    }

    @Test
    public void theTokenIsKeptWhileValidAndAcrossARestart() {
        // Index 1 of quickLogin's result is the session, as in the other tests here.
        IGGSession session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        Object[] first = request(session);
        assertFalse(((IGGException) first[0]).isOccurred());
        String token = (String) first[1];
        assertFalse(token.isEmpty());
        // The gateway hands out a new token on every request: the same token means no request.
        assertEquals(token, request(session)[1]);

        // `restoreAsCurrent` after onDestroy rebuilds the session from what the manager stored.
        // The equal token shows it was saved along with the session.
        IGGSessionManager.sharedInstance().onDestroy();
        IGGSession restored = IGGSessionManager.sharedInstance().restoreAsCurrent();
        assertEquals(token, restored.getSsoToken().getSsoToken());
        assertTrue(restored.getSsoToken().isValid());
    }

    @Test
    public void aFailedRequestFallsBackToTheHeldToken() {
        // The verify time is one hour ahead (3600000 ms), so the session itself stays unexpired.
        // Only the token held differs between the two requests.
        final IGGSession session = IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST,
                "1002", "key-1002", false, String.valueOf(System.currentTimeMillis() + 3600000L), "", "");
        final Object[][] results = new Object[2][];
        AccountTestSupport.offline(new Runnable() {
            @Override
            public void run() {
                results[0] = request(session);
                // The held token's time is one second in the past, so it is not valid. The second
                // request still returns it.
                session.setSsoToken(new IGGSSOToken("held-token", System.currentTimeMillis() - 1000));
                results[1] = request(session);
            }
        });

        // The first request had no held token to fall back on, so it fails with 115002 and a null
        // token.
        IGGException noToken = (IGGException) results[0][0];
        assertTrue(noToken.isOccurred());
        assertEquals("115002", noToken.getCode());
        assertNull(results[0][1]);

        // After the fallback the session still holds the expired token; the failed request did not
        // replace it.
        assertFalse(session.getSsoToken().isValid());
        assertFalse(((IGGException) results[1][0]).isOccurred());
        assertEquals("held-token", results[1][1]);
    }
}
