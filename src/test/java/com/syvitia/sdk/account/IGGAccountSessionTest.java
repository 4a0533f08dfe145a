/*
 * Checks IGGAccountSession as a value that is made current, written to storage and read back,
 * along with the rules that decide whether it is valid or must be checked with the server.
 * quickCreate both builds a session and makes it current, invalidateCurrentSession drops it from
 * memory, and restoreAsCurrent reads the stored copy and makes it current again. verifyIfNeed
 * reports through a callback whether the verify time had passed and whether the server refused the
 * key; either outcome leaves no current session. The last test runs IGGAccountLogin.login, which
 * logs in as guest when there is no delegate and with the delegate's Facebook token when there is
 * one.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The first-generation session (IGGAccountSession): saved and restored, its validity, the check
 * of a stored key with the server (verifyIfNeed), and IGGAccountLogin.login built on them.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGAccountSessionTest {

    /**
     * A verify time far in the future, in the date format that the session stores, so the time
     * alone never makes a check due.
     */
    private static final String FUTURE = "2099-01-01 00:00:00";

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        IGGAccountSession.invalidateCurrentSession();
    }

    @Test
    public void sessionIsSavedAndRestored() {
        IGGAccountSession created = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.FACEBOOK, "123", "key-1",
                true, FUTURE, "fb-token", "fb-9");
        created.setExtra(Collections.singletonMap("level", "7"));
        // quickCreate makes the new session current without a separate call.
        assertSame(created, IGGAccountSession.currentSession);
        // invalidateCurrentSession returns null and clears only memory, since the next step
        // restores the same data from storage.
        assertNull(IGGAccountSession.invalidateCurrentSession());

        IGGAccountSession restored = IGGAccountSession.restoreAsCurrent();
        assertSame(restored, IGGAccountSession.currentSession);
        assertEquals(IGGSDKConstant.IGGLoginType.FACEBOOK, restored.getLoginType());
        assertEquals("123", restored.getIGGId());
        assertEquals("key-1", restored.getAccesskey());
        assertTrue(restored.isHasBind());
        assertEquals(FUTURE, restored.getTimeToVerify());
        assertEquals("fb-9", restored.getThirdPlatformId());
        assertEquals("7", restored.getExtra().get("level"));
        assertTrue(restored.isValid());

        // An empty access key makes a session invalid even when it has an IGG id.
        assertFalse(IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "123", "", false, "", "", "").isValid());
        // Login type NONE makes a session invalid even when it has a key.
        assertFalse(IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.NONE, "123", "key-1", false, "", "", "").isValid());
    }

    /** need (expiry time reached), keyInvalid (server refused the key), the session reported. */
    private static Object[] verify(IGGAccountSession session) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        session.verifyIfNeed((need, keyInvalid, s) -> result.set(new Object[]{need, keyInvalid, s}));
        return AccountTestSupport.await(result);
    }

    @Test
    public void verifyIfNeedKeepsAKeyTheServerAccepts() {
        // guestLogin from IGGAccountLoginTest gives a session whose key was issued by the server.
        IGGAccountSession guest = IGGAccountLoginTest.guestLogin(new IGGDeviceGuest());
        // Never refreshed before, so the server is asked; it answers the key's remaining time.
        Object[] verified = verify(guest);
        assertEquals(false, verified[0]);
        assertEquals(false, verified[1]);
        // Restoring afterwards shows that the check left the same id and key stored and still
        // valid.
        IGGAccountSession restored = IGGAccountSession.restoreAsCurrent();
        assertTrue(restored.isValid());
        assertEquals(guest.getIGGId(), restored.getIGGId());
        assertEquals(guest.getAccesskey(), restored.getAccesskey());
    }

    @Test
    public void verifyIfNeedExpiresAKeyTheServerRefusesOrAnExpiredTime() {
        // A key the server never issued, with a verify time far ahead.
        IGGAccountSession unknown = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "777", "key-the-server-never-gave",
                false, FUTURE, "", "");
        // Made current in IGGSessionManager too, as refreshed now; set back a day, the server is asked.
        IGGSessionManager.sharedInstance().refreshSessionTimestamp(new Date(0));
        // Not expired (index 0 false) but refused (index 1 true): the session is dropped from
        // memory and the stored copy is no longer valid.
        Object[] refused = verify(unknown);
        assertEquals(false, refused[0]);
        assertEquals(true, refused[1]);
        assertNull(IGGAccountSession.currentSession);
        assertFalse(IGGAccountSession.restoreAsCurrent().isValid());

        // A verify time in the past makes the check due by time alone; index 0 becomes true and
        // again no session stays current.
        IGGAccountSession old = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "777", "key-2", false,
                "2000-01-01 00:00:00", "", "");
        Object[] expired = verify(old);
        assertEquals(true, expired[0]);
        assertNull(IGGAccountSession.currentSession);
    }

    @Test
    public void loginTakesTheDelegatesFacebookTokenThenTheStoredSession() {
        // With a null delegate, login falls back to a guest login.
        IGGAccountSession guest = IGGAccountLoginTest.success(IGGAccountLoginTest.login(l -> new IGGAccountLogin().login(l, null)));
        assertEquals(IGGSDKConstant.IGGLoginType.GUEST, guest.getLoginType());

        IGGLoginDelegate facebook = new IGGLoginDelegate() {
            @Override
            public void onSessionExpired(IGGSession session) {
            }

            @Override
            public IGGFaceBookPlatformAccessToken thirdPlatformAccessToken() {
                // The delegate supplies a Facebook id and token, which login uses instead of the
                // guest login.
                return new IGGFaceBookPlatformAccessToken("fb-login-1", "fb-login-token");
            }
        };
        IGGAccountSession fb = IGGAccountLoginTest.success(IGGAccountLoginTest.login(l -> new IGGAccountLogin().login(l, facebook)));
        assertEquals(IGGSDKConstant.IGGLoginType.FACEBOOK, fb.getLoginType());

        // Same Facebook user: the stored session is kept and checked with the server.
        Object[] again = IGGAccountLoginTest.login(l -> new IGGAccountLogin().login(l, facebook));
        assertFalse(((IGGException) again[0]).isOccurred());
        // The access key matches the first Facebook login, so no new key was issued.
        assertEquals(fb.getAccesskey(), ((IGGAccountSession) again[1]).getAccesskey());
    }
}
