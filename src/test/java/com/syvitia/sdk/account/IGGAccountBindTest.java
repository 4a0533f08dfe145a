/*
 * Exercises IGGAccountBind on the current session after a guest login. Each helper makes one call,
 * records what its listener gets as an array and waits on the main looper for it; checkIsBound and
 * checkGuestIsBound read the binds back. Conflicts are made by logging in another guest with
 * otherDevice and binding the same platform account again, which gives each platform's outer and
 * underlying error codes.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.ThirdAccountType;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Binds of the current session (IGGAccountBind) against the server stand-in: a bind is stored and
 * reported by the bind checks, and the same platform account bound from a second account gets the
 * conflict answer.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGAccountBindTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own IGGAccountBind.
     */
    private final IGGAccountBind bind = new IGGAccountBind();

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // Runs after startSdk, so each test begins with no current session until its own guest
        // login.
        IGGAccountSession.invalidateCurrentSession();
    }

    /**
     * Logs in a guest under a fixed identifier; its session becomes the current one, so binds made
     * after this act on it.
     */
    static IGGAccountSession otherDevice(String id) throws Exception {
        IGGGuest guest = new IGGGuest();
        guest.setIdentifier(id);
        return IGGAccountLoginTest.guestLogin(guest);
    }

    private Object[] facebookBind(String token) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // Only the error and the success flag are kept; the verification and recovery flags are
        // dropped.
        bind.facebookBind(token, (e, ok, needsVerification, needsRecovery) -> result.set(new Object[]{e, ok}));
        return AccountTestSupport.await(result);
    }

    private static Map<ThirdAccountType, Boolean> checkIsBound(ThirdAccountType... types) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // Uses the static current session, so it checks whichever account the last login made
        // current.
        IGGAccountSession.currentSession.checkIsBound(Arrays.asList(types), (e, bound) -> result.set(new Object[]{e, bound}));
        Object[] answer = AccountTestSupport.await(result);
        // An error from the check fails the test here instead of returning a map.
        assertFalse(((IGGException) answer[0]).isOccurred());
        @SuppressWarnings("unchecked")
        Map<ThirdAccountType, Boolean> bound = (Map<ThirdAccountType, Boolean>) answer[1];
        return bound;
    }

    @Test
    public void facebookBindIsReportedAndASecondAccountGetsTheConflict() throws Exception {
        IGGAccountSession guest = IGGAccountLoginTest.guestLogin(new IGGDeviceGuest());
        assertFalse(guest.isHasBind());
        Object[] bound = facebookBind("fb-bind-token");
        assertFalse(((IGGException) bound[0]).isOccurred());
        assertTrue((Boolean) bound[1]);
        // The bind shows on the session restored as current, while the guest object from before
        // the bind reported none.
        assertTrue(IGGAccountSession.restoreAsCurrent().isHasBind());

        Map<ThirdAccountType, Boolean> checked = checkIsBound(ThirdAccountType.FACEBOOK);
        assertTrue(checked.get(ThirdAccountType.FACEBOOK));
        // The map has one entry per type asked for: true for Facebook, false for Google Play,
        // which this account has not bound.
        checked = checkIsBound(ThirdAccountType.FACEBOOK, ThirdAccountType.GOOGLE_PLAY);
        assertTrue(checked.get(ThirdAccountType.FACEBOOK));
        assertFalse(checked.get(ThirdAccountType.GOOGLE_PLAY));

        // The device guest's login reports what it is bound to.
        final AtomicReference<Object[]> guestBound = new AtomicReference<>();
        IGGAccountSession.checkGuestIsBound(ThirdAccountType.ALL_TYPE, (e, state, hasBind) -> guestBound.set(new Object[]{state, hasBind}));
        Object[] guestState = AccountTestSupport.await(guestBound);
        assertEquals("facebook", guestState[0]);
        assertTrue((Boolean) guestState[1]);

        otherDevice("second-device");
        // The same Facebook token from the second account gives error 110308 wrapping code 15, a
        // false flag, and no Facebook bind for this account.
        Object[] conflict = facebookBind("fb-bind-token");
        IGGException error = (IGGException) conflict[0];
        assertEquals("110308", error.getCode());
        assertEquals("15", error.getUnderlyingException().getCode());
        assertFalse((Boolean) conflict[1]);
        assertFalse(checkIsBound(ThirdAccountType.FACEBOOK).get(ThirdAccountType.FACEBOOK));
    }

    @Test
    public void googlePlayBindSendsTheTokenOfTheAccountAskedFor() throws Exception {
        IGGAccountLoginTest.guestLogin(new IGGDeviceGuest());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // The email picks the Google account whose token is sent; a true flag and the check below
        // show the bind was stored.
        bind.bindToGooglePlay("binder@example.com", activity, (e, ok, needsVerification, needsRecovery) -> result.set(new Object[]{e, ok}));
        assertTrue((Boolean) AccountTestSupport.await(result)[1]);
        assertTrue(checkIsBound(ThirdAccountType.GOOGLE_PLAY).get(ThirdAccountType.GOOGLE_PLAY));
    }

    @Test
    public void weChatBindConflictIsReported() throws Exception {
        IGGAccountLoginTest.guestLogin(new IGGDeviceGuest());
        Object[] bound = weChatBind("wx-bind-1");
        assertTrue((Boolean) bound[1]);
        assertEquals("0", bound[2]);
        // The WeChat code given to the bind appears in the restored session's wechat_info extra.
        assertTrue(IGGAccountSession.restoreAsCurrent().getExtra().get("wechat_info").contains("wx-bind-1"));

        otherDevice("wechat-second-device");
        Object[] conflict = weChatBind("wx-bind-1");
        assertEquals("110408", ((IGGException) conflict[0]).getCode());
        assertFalse((Boolean) conflict[1]);
        // On the conflict the error is 110408 and errCode is "200242", where a successful bind
        // gave "0".
        assertEquals("200242", conflict[2]);
    }

    private Object[] weChatBind(String code) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        bind.bindToWeChat(code, (e, ok, errCode, cmd) -> result.set(new Object[]{e, ok, errCode}));
        return AccountTestSupport.await(result);
    }

    @Test
    public void huaweiBindConflictIsReported() throws Exception {
        final IGGHuaweiAuthenticationProfile profile = new IGGHuaweiAuthenticationProfile();
        profile.setPlayerId("hw-bind-1");
        profile.setDisplayName("Huawei Player");
        IGGAccountLoginTest.guestLogin(new IGGDeviceGuest());
        Object[] bound = huaweiBind(profile);
        assertFalse(((IGGException) bound[0]).isOccurred());
        // The Huawei listener gives the display name instead of a flag, so success is no error
        // plus the profile's name.
        assertEquals("Huawei Player", bound[1]);

        otherDevice("huawei-second-device");
        IGGException conflict = (IGGException) huaweiBind(profile)[0];
        assertEquals("112211", conflict.getCode());
        assertEquals("12204", conflict.getUnderlyingException().getCode());
    }

    private Object[] huaweiBind(IGGHuaweiAuthenticationProfile profile) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        bind.bindToHuaweiAccount(profile, (e, displayName) -> result.set(new Object[]{e, displayName}));
        return AccountTestSupport.await(result);
    }

    /**
     * Lets a lambda start one call and fill the result, so answer can wait on it in a single
     * expression.
     */
    interface Call {
        void run(AtomicReference<Object[]> result);
    }

    /** What the listener of one call is given. */
    private static Object[] answer(Call call) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        call.run(result);
        return AccountTestSupport.await(result);
    }

    /** No error, bound, and the code given. */
    private static void assertBound(String code, Object[] answer) {
        assertFalse(String.valueOf(answer[0]), ((IGGException) answer[0]).isOccurred());
        assertTrue((Boolean) answer[1]);
        // answer[2] is the code for most binds and the masked email for the email calls, so null
        // is passed where no value is expected.
        assertEquals(code, answer[2]);
    }

    @Test
    public void theOtherBindsAreStoredAndReportedBound() throws Exception {
        IGGAccountLoginTest.guestLogin(new IGGDeviceGuest());
        assertBound("0", answer(r -> bind.bindTwitterAccount("tw-token", "tw-bind-1", "tw-secret", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        assertBound("0", answer(r -> bind.bindLineAccount("line-token", "line-bind-1", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        assertBound("0", answer(r -> bind.bindInstagramAccount("ig-token", "ig-bind-1", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        assertBound("0", answer(r -> bind.bindVKAccount("vk-token", "vk-bind-1", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        assertBound("0", answer(r -> bind.bindToAmazonCount("amz-bind-code", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        assertTrue(IGGAccountSession.restoreAsCurrent().isHasBind());
        assertTrue(checkIsBound(ThirdAccountType.AMAZON).get(ThirdAccountType.AMAZON));
        Object[] state = answer(r -> IGGAccountSession.checkGuestIsBound(ThirdAccountType.ALL_TYPE, (e, types, hasBind) -> r.set(new Object[]{types, hasBind})));
        // The bound platforms come back comma-joined in alphabetical order, not in the order the
        // binds above were made.
        assertEquals("amazon,instagram,line,twitter,vk", state[0]);
        assertTrue((Boolean) state[1]);

        // An empty token fails with 111209 and no code, even for an id this account bound just
        // above.
        Object[] empty = answer(r -> bind.bindLineAccount("", "line-bind-1", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code})));
        assertEquals("111209", ((IGGException) empty[0]).getCode());
        assertNull(empty[2]);

        // A guest gets a name and password; a second device's guest moves to that account.
        IGGAccountSession first = otherDevice("igg-bind-device-1");
        assertBound("0", answer(r -> bind.bindToNewAccount("bound-name", "pw-1", "", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        // A second bindToNewAccount on an account that already has a name and password returns
        // false.
        assertFalse((Boolean) answer(r -> bind.bindToNewAccount("bound-name-2", "pw-1", "", (e, ok, code, cmd) -> r.set(new Object[]{e, ok})))[1]);
        IGGAccountSession second = otherDevice("igg-bind-device-2");
        Object[] before = answer(r -> bind.checkDeviceIDBind("igg-bind-device-2", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code, cmd})));
        // Before moving, the second device reports not bound, code "1", and its own IGG id as the
        // fourth value.
        assertEquals(Arrays.asList(false, "1", second.getIGGId()), Arrays.asList(before).subList(1, 4));
        // A wrong password is refused; the right one then moves the second device to the first
        // account, which the next check reports by its IGG id.
        assertFalse((Boolean) answer(r -> bind.bindToExistingAccount("bound-name", "pw-2", (e, ok, code, cmd) -> r.set(new Object[]{e, ok})))[1]);
        assertBound("0", answer(r -> bind.bindToExistingAccount("bound-name", "pw-1", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code}))));
        Object[] after = answer(r -> bind.checkDeviceIDBind("igg-bind-device-2", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code, cmd})));
        assertEquals(first.getIGGId(), after[3]);
        Object[] unknown = answer(r -> bind.checkDeviceIDBind("never-seen-device", (e, ok, code, cmd) -> r.set(new Object[]{e, ok, code, cmd})));
        assertBound("0", unknown);
        // A device the server has not seen reports bound with code "0" and echoes its own id as
        // the fourth value.
        assertEquals("never-seen-device", unknown[3]);

        // The second account (still the current session) binds an email.
        String key = second.getAccesskey();
        String gameId = IGGSDK.sharedInstance().getGameId();
        // Before the email bind, the check reports no email bound.
        assertFalse((Boolean) answer(r -> second.checkHasBindEmail((e, ok, masked) -> r.set(new Object[]{e, ok, masked})))[1]);
        assertBound(null, answer(r -> bind.bindEmailWithPassword(key, "binder@example.com", gameId, "pw-3", (e, ok, masked) -> r.set(new Object[]{e, ok, masked}))));
        assertBound("b***@example.com", answer(r -> bind.checkHasBindEmail(key, gameId, (e, ok, masked) -> r.set(new Object[]{e, ok, masked}))));
        assertBound("b***@example.com", answer(r -> IGGAccountSession.currentSession.checkHasBindEmail((e, ok, masked) -> r.set(new Object[]{e, ok, masked}))));
        Object[] again = answer(r -> bind.bindEmailWithPassword(key, "other@example.com", gameId, "pw-3", (e, ok, masked) -> r.set(new Object[]{e, ok, masked})));
        // A second email for the same account fails with 111608 and gives back the masked email
        // already bound.
        assertEquals("111608", ((IGGException) again[0]).getCode());
        assertEquals("b***@example.com", again[2]);
    }
}
