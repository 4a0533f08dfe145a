/*
 * Drives each first-generation login method of IGGAccountLogin through an SDK started by
 * AccountTestSupport and checks the session or error that it reports. Every listener-based call is
 * turned into a value: login wraps the call in an IGGLoginListener that stores the error and
 * session in an AtomicReference, and AccountTestSupport.await hands that pair back. success then
 * asserts that no error occurred, that the session is valid, and that the session restored from
 * storage as current has the same IGG id, so a passing login has also been saved. setUp starts the
 * SDK and clears the current session before every test.
 */
package com.syvitia.sdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.iggpassport.IGGAccountAuthentication;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginActivity;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginContext;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginResult;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.atomic.AtomicReference;

/**
 * First-generation logins (IGGAccountLogin) against the server stand-in: guest, third-party,
 * Huawei, IGG passport, Google Play, IGG account and register, and their error answers.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGAccountLoginTest {

    /**
     * JUnit creates a new test object for each test, so this instance is never shared between
     * tests.
     */
    private final IGGAccountLogin login = new IGGAccountLogin();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test begins with a started SDK and no current session,
        // whatever the previous test logged in.
        AccountTestSupport.startSdk();
        IGGAccountSession.invalidateCurrentSession();
    }

    /**
     * Gives every login method one shape, so login can supply the listener; tests pass lambdas
     * that forward it as the method's last argument.
     */
    interface LoginCall {
        void run(IGGLoginListener listener);
    }

    /** The error, then the session, of one login. */
    static Object[] login(LoginCall call) {
        // An AtomicReference lets the callback publish the pair from whatever thread the SDK calls
        // it on, and await reads it from there.
        final AtomicReference<Object[]> result = new AtomicReference<>();
        call.run(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                // The error comes first even on success; there it is an IGGException whose
                // isOccurred is false, which is why success can cast and call it without a null
                // check.
                result.set(new Object[]{error, session});
            }
        });
        return AccountTestSupport.await(result);
    }

    static IGGAccountSession success(Object[] result) {
        // The exception's string form is the assertion message, so a failed login shows its error
        // in the test report.
        assertFalse(String.valueOf(result[0]), ((IGGException) result[0]).isOccurred());
        IGGAccountSession session = (IGGAccountSession) result[1];
        assertTrue(session.isValid());
        // restoreAsCurrent reads the saved session back, so this proves the login also stored it;
        // only the IGG id is compared.
        assertEquals(session.getIGGId(), IGGAccountSession.restoreAsCurrent().getIGGId());
        return session;
    }

    static IGGAccountSession guestLogin(final IGGGuest guest) {
        // Builds a fresh IGGAccountLogin instead of using the field, so static callers such as
        // IGGAccountSessionTest can use this helper too.
        return success(login(l -> new IGGAccountLogin().loginAsGuest(guest, l)));
    }

    @Test
    public void guestLoginGivesTheSameIggIdEachTime() throws Exception {
        IGGAccountSession first = guestLogin(new IGGDeviceGuest());
        assertEquals(IGGSDKConstant.IGGLoginType.GUEST, first.getLoginType());
        // A new IGGDeviceGuest for the same device must reach the same IGG id, while each login
        // issues a new access key.
        IGGAccountSession second = guestLogin(new IGGDeviceGuest());
        assertEquals(first.getIGGId(), second.getIGGId());
        assertNotEquals(first.getAccesskey(), second.getAccesskey());

        // A plain IGGGuest with its own identifier acts as a different device and must get a
        // different IGG id.
        IGGGuest otherDevice = new IGGGuest();
        otherDevice.setIdentifier("another-device");
        assertNotEquals(first.getIGGId(), guestLogin(otherDevice).getIGGId());
    }

    @Test
    public void thirdPartyLoginsFindTheSameAccountAgain() {
        IGGAccountSession twitter = success(login(l -> login.loginWithTwitterAccount("tw-token", "tw-1", "tw-secret", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.TWITTER, twitter.getLoginType());
        assertEquals("tw-1", twitter.getThirdPlatformId());
        // The second call changes the token and secret but keeps the id tw-1, and it must return
        // the first account's IGG id.
        assertEquals(twitter.getIGGId(), success(login(l -> login.loginWithTwitterAccount("tw-token-2", "tw-1", "s", l))).getIGGId());

        IGGAccountSession weChat = success(login(l -> login.loginWithWeChat("wx-code-1", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.WECHAT, weChat.getLoginType());
        // loginWithWeChat passes only a code; the session's extra map under wechat_info must
        // contain that code.
        assertTrue(weChat.getExtra().get("wechat_info").contains("wx-code-1"));
        // Different platforms with different ids must give different accounts.
        assertNotEquals(twitter.getIGGId(), weChat.getIGGId());

        IGGAccountSession facebook = success(login(l -> login.loginWithFacebook("fb-1", "fb-token", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.FACEBOOK, facebook.getLoginType());
        assertEquals("fb-1", facebook.getThirdPlatformId());
    }

    @Test
    public void amazonLineInstagramAndVkLoginsFindTheSameAccountAgain() throws Exception {
        IGGAccountSession amazon = success(login(l -> login.loginWithAmazon("amz-login-code", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.AMAZON, amazon.getLoginType());
        // Logging in again with the same code must return the same IGG id.
        assertEquals(amazon.getIGGId(), success(login(l -> login.loginWithAmazon("amz-login-code", l))).getIGGId());

        IGGAccountSession line = success(login(l -> login.loginWithLineAccount("line-token", "line-1", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.LINE, line.getLoginType());
        assertEquals("line-1", line.getThirdPlatformId());
        IGGAccountSession instagram = success(login(l -> login.loginWithInstagramAccount("ig-token", "ig-1", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.INSTAGRAM, instagram.getLoginType());
        assertEquals("ig-1", instagram.getThirdPlatformId());
        assertNotEquals(line.getIGGId(), instagram.getIGGId());
        // A new token with the same id line-1 finds the account created by the first call.
        assertEquals(line.getIGGId(), success(login(l -> login.loginWithLineAccount("line-token-2", "line-1", l))).getIGGId());

        // VK: an id seen for the first time is bound to the account logged in, and opens it later.
        IGGGuest guest = new IGGGuest();
        guest.setIdentifier("vk-login-device");
        // The guest login makes this device's account current, so the first VK login has an
        // account to bind to.
        IGGAccountSession player = guestLogin(guest);
        IGGAccountSession vk = success(login(l -> login.loginVKAccount("vk-token", "vk-1", l)));
        assertEquals(IGGSDKConstant.IGGLoginType.VK, vk.getLoginType());
        assertEquals(player.getIGGId(), vk.getIGGId());
        // isHasBind reports the binding made by the first VK login.
        assertTrue(vk.isHasBind());
        assertEquals(vk.getIGGId(), success(login(l -> login.loginVKAccount("vk-token-2", "vk-1", l))).getIGGId());

        // Empty input is refused before any request.
        assertEquals("110605", ((IGGException) login(l -> login.loginVKAccount("vk-token", "", l))[0]).getCode());
        // Here the access token, not the id, is empty; only the error code at index 0 is checked.
        assertEquals("111204", ((IGGException) login(l -> login.loginWithLineAccount("", "line-1", l))[0]).getCode());
    }

    @Test
    public void huaweiLoginCreatesTheAccountOnceThenLogsIn() {
        final IGGHuaweiAuthenticationProfile profile = new IGGHuaweiAuthenticationProfile();
        profile.setPlayerId("hw-1");
        profile.setDisplayName("Player");
        // First time the server answers 42203 (not registered) and the login creates the account.
        IGGAccountSession created = success(login(l -> login.loginWithHuaweiAccount(profile, l)));
        assertEquals(IGGSDKConstant.IGGLoginType.HUAWEI, created.getLoginType());
        assertEquals(created.getIGGId(), success(login(l -> login.loginWithHuaweiAccount(profile, l))).getIGGId());
        // A name with a quote still finds the player when the sign-in time changes.
        profile.setPlayerId("hw-2");
        profile.setDisplayName("Say \"hi\"");
        profile.setTs("1");
        created = success(login(l -> login.loginWithHuaweiAccount(profile, l)));
        // Only ts changes between these two calls, and the second call must give the IGG id
        // created by the first.
        profile.setTs("2");
        assertEquals(created.getIGGId(), success(login(l -> login.loginWithHuaweiAccount(profile, l))).getIGGId());
    }

    @Test
    public void passportLoginChecksTheTokenThenCreatesOrLogsIn() {
        // Robolectric builds a live Activity, because checkCandidate starts
        // IGGPassportLoginActivity for a result from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IGGAccountAuthentication authentication = login.getIGGAccountAuthentication();

        // First check with the token passport-1: nothing is bound to it yet, so the candidate's
        // context creates the account.
        Object[] first = checkCandidate(authentication, activity, Activity.RESULT_OK, "passport-1");
        IGGPassportLoginResult candidate = (IGGPassportLoginResult) first[1];
        assertFalse(candidate.isHasBound());
        IGGAccountSession created = createAndLogin(candidate.getContext());
        assertEquals(IGGSDKConstant.IGGLoginType.IGG_PASSPORT, created.getLoginType());

        // The second check with the same token finds the account just created and its IGG id;
        // logging in through its context reaches that account.
        IGGPassportLoginResult bound = (IGGPassportLoginResult) checkCandidate(authentication, activity, Activity.RESULT_OK, "passport-1")[1];
        assertTrue(bound.isHasBound());
        assertEquals(created.getIGGId(), bound.getIGGId());
        final AtomicReference<Object[]> loggedIn = new AtomicReference<>();
        bound.getContext().login((e, s) -> loggedIn.set(new Object[]{e, s}));
        assertEquals(created.getIGGId(), success(AccountTestSupport.await(loggedIn)).getIGGId());

        // A cancelled activity with a null token ends the check with an error and no result.
        Object[] cancelled = checkCandidate(authentication, activity, Activity.RESULT_CANCELED, null);
        assertEquals("114103", ((IGGException) cancelled[0]).getCode());
        assertNull(cancelled[1]);
    }

    /**
     * Plays both sides of the activity round trip: starts the check, takes the intent Robolectric
     * recorded, asserts that it targets IGGPassportLoginActivity, then sends back the result code
     * and token extra.
     */
    private static Object[] checkCandidate(IGGAccountAuthentication authentication, Activity activity, int resultCode, String token) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        authentication.checkCandidate(activity, (e, r) -> result.set(new Object[]{e, r}));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(IGGPassportLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code is copied from the started intent, so it matches the request that
        // checkCandidate made.
        authentication.onActivityResult(started.requestCode, resultCode, new Intent().putExtra("token", token));
        return AccountTestSupport.await(result);
    }

    /**
     * Runs the context's createAndLogin and applies the same checks as every other successful
     * login.
     */
    private static IGGAccountSession createAndLogin(IGGPassportLoginContext context) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        context.createAndLogin((e, s) -> result.set(new Object[]{e, s}));
        return success(AccountTestSupport.await(result));
    }

    @Test
    public void googlePlayLoginBindsTheGoogleAccountAskedFor() {
        // A guest logged in first gives this device an account that the Google account can be
        // bound to.
        IGGAccountSession guest = guestLogin(new IGGDeviceGuest());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Object[]> result = new AtomicReference<>();
        // The listener's third argument, merged, is ignored; only the error and session are kept.
        login.loginWithGooglePlay("player@example.com", activity, (e, s, merged) -> result.set(new Object[]{e, s}));
        IGGAccountSession google = success(AccountTestSupport.await(result));
        assertEquals(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY, google.getLoginType());
        assertEquals("player@example.com", google.getExtra().get("email"));
        // An unbound Google account is bound to the device's guest account.
        assertEquals(guest.getIGGId(), google.getIGGId());
    }

    @Test
    public void registerThenLoginWithTheIggAccount() {
        final AtomicReference<Object[]> registered = new AtomicReference<>();
        // The listener receives an error, the new user id, a code and info; info is dropped.
        login.registerIGGAccount("player1", "pw-1", "p1@example.com", (e, uid, code, info) -> registered.set(new Object[]{e, uid, code}));
        Object[] register = AccountTestSupport.await(registered);
        assertFalse(((IGGException) register[0]).isOccurred());
        // Registering does not log in: no session is current afterwards.
        assertNull(IGGAccountSession.currentSession);

        Object[] loggedIn = iggLogin("player1", "pw-1");
        assertEquals(IGGSDKConstant.IGGLoginType.IGG, success(loggedIn).getLoginType());
        assertEquals(register[1], ((IGGAccountSession) loggedIn[1]).getIGGId());
        // Index 2 is the listener's code, which is "0" for a successful login.
        assertEquals("0", loggedIn[2]);

        // Server error codes: wrong password (short code 5), name taken (short code 8).
        Object[] wrong = iggLogin("player1", "pw-2");
        assertEquals("111004", ((IGGException) wrong[0]).getCode());
        assertEquals("B101", wrong[2]);
        assertNull(wrong[1]);
        // Cleared so that the pair from the first registration cannot be read as the answer to the
        // second.
        registered.set(null);
        login.registerIGGAccount("player1", "pw-3", "p2@example.com", (e, uid, code, info) -> registered.set(new Object[]{e, uid, code}));
        Object[] taken = AccountTestSupport.await(registered);
        assertEquals("111904", ((IGGException) taken[0]).getCode());
        assertEquals("B103", taken[2]);
    }

    /**
     * Returns the error, the session and the listener's code; the fourth listener argument is
     * dropped.
     */
    private Object[] iggLogin(String name, String password) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        login.loginWithIGGAccount(name, password, (e, s, code, info) -> result.set(new Object[]{e, s, code}));
        return AccountTestSupport.await(result);
    }

    @Test
    public void guestLoginWithoutNetworkFails() {
        // A one-slot array, because a lambda can only change the contents of a captured variable,
        // never the variable itself.
        final Object[][] result = new Object[1][];
        // AccountTestSupport.offline runs the login with no network, so the login fails.
        AccountTestSupport.offline(() -> result[0] = login(l -> login.loginAsGuest(new IGGDeviceGuest(), l)));
        IGGException error = (IGGException) result[0][0];
        assertEquals("110202", error.getCode());
        // The outer code belongs to the guest login; the underlying exception carries a separate
        // code of its own.
        assertEquals("4000", error.getUnderlyingException().getCode());
        assertNull(result[0][1]);
        // A failed login leaves no current session behind.
        assertNull(IGGAccountSession.currentSession);
    }
}
