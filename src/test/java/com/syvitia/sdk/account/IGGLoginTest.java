package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Quick login (IGGLogin.start): a new device logs in as its guest and a later start restores that
 * session; a failing server ends in an error; a key the server no longer accepts expires the
 * session and reaches the delegate.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGLoginTest {

    private final List<IGGNotification> newUserLogins = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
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
        assertEquals(1, newUserLogins.size());

        // Next start of the app: nothing in memory, the stored session comes back, no new login.
        IGGSessionManager.sharedInstance().onDestroy();
        Object[] second = AccountTestSupport.quickLogin(new IGGLogin());
        assertFalse(((IGGException) second[0]).isOccurred());
        IGGSession restored = (IGGSession) second[1];
        assertEquals(session.getIGGId(), restored.getIGGId());
        assertEquals(session.getAccesskey(), restored.getAccesskey());
        assertEquals(1, newUserLogins.size());
    }

    @Test
    public void startReportsAnErrorWhenTheServerCannotBeReached() {
        final Object[][] result = new Object[1][];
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
        assertTrue(newUserLogins.isEmpty());
    }

    @Test
    public void aKeyTheServerRejectsExpiresTheSessionAndTellsTheDelegate() {
        // Not expired yet, but last refreshed more than a day ago: the server is asked.
        IGGSession stored = IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "777",
                "key-the-server-never-gave", false, String.valueOf(System.currentTimeMillis() + 3600000L), "", "");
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
        assertEquals("110105", ((IGGException) result[0]).getCode());
        assertSame(stored, expired.get());
        assertTrue(expired.get().isSessionExpired());
    }
}
