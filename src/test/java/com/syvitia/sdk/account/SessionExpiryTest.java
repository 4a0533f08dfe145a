package com.syvitia.sdk.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.IGGSDKConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/**
 * The expiry rule of a session: expired once its verify time is reached, the same in any time zone
 * and after a restore.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        zone = TimeZone.getDefault();
        // Eight hours ahead of UTC, where a UTC time read as local time would be 8 hours off.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        AccountTestSupport.startSdk();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static IGGSession create(long expiresAt) {
        return IGGSessionManager.sharedInstance().quickCreate(IGGSDKConstant.IGGLoginType.GUEST, "1001", "key-1001",
                false, String.valueOf(expiresAt), "", "");
    }

    @Test
    public void aSessionExpiresWhenItsTimeIsReachedAlsoAfterARestore() {
        long now = System.currentTimeMillis();
        assertFalse(create(now + 3600000L).isSessionExpired());

        IGGSessionManager.sharedInstance().onDestroy();
        assertFalse(IGGSessionManager.sharedInstance().restoreAsCurrent().isSessionExpired());

        assertTrue(create(now - 60000L).isSessionExpired());
        IGGSessionManager.sharedInstance().onDestroy();
        assertTrue(IGGSessionManager.sharedInstance().restoreAsCurrent().isSessionExpired());
    }
}
