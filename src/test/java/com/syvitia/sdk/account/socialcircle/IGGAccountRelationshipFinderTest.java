/*
 * Checks which of a network's user ids already belong to accounts, using a quick-login session and
 * a network value named "facebook". The find helper turns the finder's asynchronous callback into
 * an {error, relationships} pair that the tests read by index. One test creates an account through
 * the network first and expects a relationship only for that id. The other expects refusals when
 * there are no ids, no session, or a key the server does not know.
 */
package com.syvitia.sdk.account.socialcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The relationship finder: which of a network's user ids are IGG accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGAccountRelationshipFinderTest {

    /**
     * The quick-login session, passed to every finder built with a valid session.
     */
    private IGGSession session;
    /**
     * A single network value shared by all tests; its name is set in setUp, and the relationship's
     * type must equal this same object.
     */
    private final IGGAcceptedNetwork facebook = new IGGAcceptedNetwork();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // The second element of the quick-login result is the session; the cast relies on that
        // position.
        session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        facebook.name = "facebook";
    }

    /**
     * Blocks until the finder calls back, then returns index 0 as the IGGException and index 1 as
     * the relationship list, which is null on refusal.
     */
    private static Object[] find(IGGAccountRelationshipFinder finder, List<String> ids) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        finder.find(ids, (error, relationships) -> result.set(new Object[]{error, relationships}));
        return AccountTestSupport.await(result);
    }

    @Test
    public void findsTheAccountsOfTheIdsBoundToTheNetwork() {
        // nanoTime makes the id unique per run, so a binding left by an earlier run cannot turn up
        // as a second match.
        String userId = "fb-friend-" + System.nanoTime();
        AtomicReference<IGGAccountSession> account = new AtomicReference<>();
        // Logging in through the network with this id is what gives it an account; the test waits
        // for that session before asking the finder.
        new IGGAccountLogin().loginWithFacebook(userId, "fb-token", new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession s) {
                account.set(s);
            }
        });
        String iggId = AccountTestSupport.await(account).getIGGId();

        // Of the two ids, only the one just logged in has an account, so exactly one relationship
        // is expected and "fb-nobody" is dropped silently.
        Object[] found = find(new IGGAccountRelationshipFinder(session, facebook), Arrays.asList(userId, "fb-nobody"));
        assertTrue(((IGGException) found[0]).isNone());
        @SuppressWarnings("unchecked")
        List<IGGAccountRelationship> relationships = (List<IGGAccountRelationship>) found[1];
        assertEquals(1, relationships.size());
        assertEquals(userId, relationships.get(0).getRelationshipId());
        assertEquals(iggId, relationships.get(0).getIGGId());
        assertEquals(facebook, relationships.get(0).getType());
    }

    @Test
    public void refusesNoIdsNoSessionOrAnUnknownKey() {
        // An empty id list is refused before any request, with code "111119" and no list.
        Object[] none = find(new IGGAccountRelationshipFinder(session, facebook), Collections.<String>emptyList());
        assertEquals("111119", ((IGGException) none[0]).getCode());
        assertNull(none[1]);
        // A null session is refused with the same code as an empty list.
        Object[] noSession = find(new IGGAccountRelationshipFinder(null, facebook), Arrays.asList("fb-1"));
        assertEquals("111119", ((IGGException) noSession[0]).getCode());
        // A session the server does not know: its short code is handed on.
        IGGSession expired = new IGGSession();
        // Copying only the login type keeps the request well formed, so the refusal comes from the
        // unknown key alone.
        expired.setLoginType(session.getLoginType());
        expired.setAccesskey("not-a-key");
        IGGException refused = (IGGException) find(new IGGAccountRelationshipFinder(expired, facebook), Arrays.asList("fb-1"))[0];
        assertEquals("111114", refused.getCode());
        // The server's own code is kept as the underlying exception beneath the outer "111114".
        assertEquals("1", refused.getUnderlyingException().getCode());
    }
}
