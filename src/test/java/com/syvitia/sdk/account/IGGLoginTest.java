/*
 * Tests IGGLogin.start through AccountTestSupport.quickLogin, which returns the error and the
 * IGGSession that start reports, together with IGGSessionManager, which keeps the current session.
 * setUp observes the new_user_login notification so that tests can count the logins that created a
 * user; restoring a session must not add to that count. IGGSessionManager.onDestroy empties
 * memory, after which the next start or restoreAsCurrent must read the stored session back. The
 * email tests bind emails through IGGAccountBind on accounts from other devices, then read the
 * state that IGGEmailPasswordResetScene and IGGLogin.checkEmailHasBind report for each email.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication.IGGCandidateState;
import com.syvitia.sdk.accountmanagementguideline.IGGEmailPasswordResetScene;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Quick login (IGGLogin.start): a new device logs in as its guest and a later start restores that
 * session, its extra data too; a failing server ends in an error; a key the server no longer accepts expires the
 * session and reaches the delegate; the email check tells in which game an email is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGLoginTest {

    /**
     * A list that is safe to use across threads, because the observer may be called off the test
     * thread.
     */
    private final List<IGGNotification> newUserLogins = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // A new observer is added before each test; newUserLogins belongs to the test object, so
        // the count starts at zero every time.
        ModulesManager.notificationCenter().addObserver("new_user_login", new IGGNotificationCenter.Observer() {
            @Override
            public void onNotification(IGGNotification notification) {
                newUserLogins.add(notification);
            }
        });
    }

    @Test
    public void startCreatesTheGuestSessionThenRestoresIt() {
        Object[] first = AccountTestSupport.quickLogin(new IGGLogin());
        assertFalse(((IGGException) first[0]).isOccurred());
        IGGSession session = (IGGSession) first[1];
        assertTrue(session.isValid());
        assertEquals(IGGSDKConstant.IGGLoginType.GUEST, session.getLoginType());
        assertFalse(session.isSessionExpired());
        // Exactly one new-user notification, from the first guest login.
        assertEquals(1, newUserLogins.size());

        // Next start of the app: nothing in memory, the stored session comes back, no new login.
        IGGSessionManager.sharedInstance().onDestroy();
        Object[] second = AccountTestSupport.quickLogin(new IGGLogin());
        assertFalse(((IGGException) second[0]).isOccurred());
        IGGSession restored = (IGGSession) second[1];
        assertEquals(session.getIGGId(), restored.getIGGId());
        assertEquals(session.getAccesskey(), restored.getAccesskey());
        // Still one: restoring the session did not count as a new user.
        assertEquals(1, newUserLogins.size());
    }

    @Test
    public void aRestoredSessionKeepsItsExtraData() {
        IGGSession session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        session.setExtra(Collections.singletonMap("level", "7"));
        // Writes the session, with its new extra, to storage before memory is emptied.
        IGGSessionManager.sharedInstance().storeCurrentSession();

        IGGSessionManager.sharedInstance().onDestroy();
        // With memory emptied, the value can only come from what was stored.
        assertEquals("7", IGGSessionManager.sharedInstance().restoreAsCurrent().getExtra().get("level"));
    }

    @Test
    public void startReportsAnErrorWhenTheServerCannotBeReached() {
        final Object[][] result = new Object[1][];
        // An anonymous Runnable fills a one-slot array, because the local it captures must be
        // effectively final.
        AccountTestSupport.offline(new Runnable() {
            @Override
            public void run() {
                result[0] = AccountTestSupport.quickLogin(new IGGLogin());
            }
        });
        IGGException error = (IGGException) result[0][0];
        assertTrue(error.isOccurred());
        assertEquals("110202", error.getCode());
        assertNull(result[0][1]);
        // A failed start sends no new-user notification.
        assertTrue(newUserLogins.isEmpty());
    }

    @Test
    public void aKeyTheServerRejectsExpiresTheSessionAndTellsTheDelegate() {
        // Not expired yet, but last refreshed more than a day ago: the server is asked.
        IGGSession stored = IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "777",
                "key-the-server-never-gave", false, String.valueOf(System.currentTimeMillis() + 3600000L), "", "");
        // 25 * 3600000 ms puts the last refresh 25 hours back, past the one day named above.
        IGGSessionManager.sharedInstance().refreshSessionTimestamp(new Date(System.currentTimeMillis() - 25 * 3600000L));
        assertFalse(stored.isSessionExpired());
        final AtomicReference<IGGSession> expired = new AtomicReference<>();
        IGGLogin login = new IGGLogin();
        login.setLoginDelegate(new IGGLoginDelegate() {
            @Override
            public void onSessionExpired(IGGSession session) {
                expired.set(session);
            }
        });

        Object[] result = AccountTestSupport.quickLogin(login);
        // start ends with this error code instead of a session.
        assertEquals("110105", ((IGGException) result[0]).getCode());
        // The delegate receives the same session object created above, now marked expired.
        assertSame(stored, expired.get());
        assertTrue(expired.get().isSessionExpired());
    }

    /**
     * Binds an email with a password to the given session's account under a game id, and asserts
     * that the bind reported no error.
     */
    private static void bindEmail(IGGAccountSession session, String email, String gameId) {
        final AtomicReference<IGGException> bound = new AtomicReference<>();
        new IGGAccountBind().bindEmailWithPassword(session.getAccesskey(), email, gameId, "pw", (e, ok, masked) -> bound.set(e));
        assertTrue(AccountTestSupport.await(bound).isNone());
    }

    /** The error, then the state, that the password reset scene finds for the email. */
    private static Object[] candidate(String email) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // A new IGGLogin for each check, using Robolectric's application context.
        new IGGEmailPasswordResetScene(RuntimeEnvironment.getApplication(), new IGGLogin())
                .checkCandidate(email, (e, state) -> result.set(new Object[]{e, state}));
        return AccountTestSupport.await(result);
    }

    @Test
    public void theEmailCheckTellsWhetherTheEmailIsBoundInThisGameOrAnother() throws Exception {
        // One email is bound in this SDK's own game and one under a different game id, each to the
        // account of its own device.
        bindEmail(IGGAccountBindTest.otherDevice("email-here-device"), "bound-here@example.com", IGGSDK.sharedInstance().getGameId());
        bindEmail(IGGAccountBindTest.otherDevice("email-there-device"), "bound-there@example.com", "1051029902");
        // An email bound here is unavailable, one bound only in another game is available with
        // that note, and an unbound one is available.
        assertEquals(IGGCandidateState.UNAVAIABLE, candidate("bound-here@example.com")[1]);
        assertEquals(IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, candidate("bound-there@example.com")[1]);
        assertEquals(IGGCandidateState.AVALIABLE, candidate("bound-nowhere@example.com")[1]);

        final AtomicReference<Object[]> state = new AtomicReference<>();
        new IGGLogin().checkEmailHasBind("bound-there@example.com", (e, status, bound, elsewhere) -> state.set(new Object[]{e, status, bound, elsewhere}));
        // Checks status "0", not bound here and bound elsewhere for the email bound only in the
        // other game; the error at index 0 is not compared.
        assertEquals(Arrays.asList("0", false, true), Arrays.asList(AccountTestSupport.await(state)).subList(1, 4));

        final Object[][] offline = new Object[1][];
        // Offline, the check reports an error and gives the state UNAVAIABLE.
        AccountTestSupport.offline(() -> offline[0] = candidate("bound-nowhere@example.com"));
        assertEquals("4000", ((IGGException) offline[0][0]).getCode());
        assertEquals(IGGCandidateState.UNAVAIABLE, offline[0][1]);
    }
}
