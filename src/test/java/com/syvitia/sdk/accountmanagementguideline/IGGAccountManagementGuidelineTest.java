/*
 * Exercises the account management guideline on top of a quick-login guest, with every
 * asynchronous call made blocking through AtomicReference results. Loading the user profile
 * reports the bound account types. A third-party bind through the bind scene adds "facebook" both
 * to the cached profile and to a fresh server reply. A third-party login through the login scene
 * first checks the candidate, then creates a user and makes it the current session. A refused
 * access key expires the current session and reaches the delegate. Each test builds its own login,
 * guideline and guest in setUp.
 */
package com.syvitia.sdk.accountmanagementguideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The account management guideline after a quick login: the user profile with the accounts bound
 * to it, a third-party bind that adds to them, and a third-party login that checks the account,
 * creates a user for it and makes the new session; a key the server refuses in the profile request
 * expires the session, and the game's delegate hears of it.
 */
@RunWith(RobolectricTestRunner.class)
public class IGGAccountManagementGuidelineTest {

    /**
     * The login the guideline is built on; the quick login uses the same instance, so the
     * guideline works on that session.
     */
    private IGGLogin login;
    private IGGAccountManagementGuideline guideline;
    /**
     * The guest IGG id, captured as a string because the session object changes in place.
     */
    private String guestId;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        login = new IGGLogin();
        // The guideline is built before the quick login so that it sees the guest session from the
        // start.
        guideline = new IGGAccountManagementGuideline(login);
        // The current session changes in place on a later login, so the id is kept apart.
        guestId = ((IGGSession) AccountTestSupport.quickLogin(login)[1]).getIGGId();
    }

    /**
     * Builds a third-party authorization with platform "facebook"; tests derive the token from
     * guestId so every run binds a new third-party account.
     */
    private static IGGThirdPartyAuthorizationProfile facebook(String token) {
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
        profile.setPlatform("facebook");
        profile.setToken(token);
        return profile;
    }

    /**
     * Waits for the load and fails the test if the error reports one, so callers get only a
     * successful profile.
     */
    private IGGUserProfile loadUserFromNetwork() {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        guideline.loadUserFromNetwork(new IGGAccountManagementGuideline.IGGAccountManagementGuidelineListener() {
            @Override
            public void onComplete(IGGException error, IGGUserProfile profile) {
                result.set(new Object[]{error, profile});
            }
        });
        Object[] answer = AccountTestSupport.await(result);
        assertFalse(((IGGException) answer[0]).isOccurred());
        return (IGGUserProfile) answer[1];
    }

    /**
     * Collects the type of each binding profile, which the tests search for "guest" and
     * "facebook".
     */
    private static List<String> types(IGGUserProfile profile) {
        List<String> types = new ArrayList<>();
        for (IGGUserBindingProfile binding : profile.getBindingProfiles()) {
            types.add(binding.getType());
        }
        return types;
    }

    @Test
    public void theUserProfileListsTheBoundAccountsAndABindAddsOne() {
        // The guest's own account is the only binding at first: its type is "guest" and no
        // "facebook" entry exists yet.
        IGGUserProfile profile = loadUserFromNetwork();
        assertEquals(guestId, profile.getIGGID());
        assertEquals("guest", profile.getLoginType());
        assertTrue(types(profile).contains("guest"));
        assertFalse(types(profile).contains("facebook"));

        final AtomicReference<Object[]> bound = new AtomicReference<>();
        // The bind scene comes from the guideline with the application context, and the token is
        // built from the guest id so no other user already holds it.
        guideline.getAccountBindScene(RuntimeEnvironment.getApplication()).getThirdPartyAccountBindingScene()
                .bind(facebook("fb-" + guestId), new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {
                    @Override
                    public void onComplete(IGGException error, String iggId) {
                        bound.set(new Object[]{error, iggId});
                    }
                });
        assertFalse(((IGGException) AccountTestSupport.await(bound)[0]).isOccurred());
        // The cached profile already lists the new binding without a reload, and the reload below
        // confirms the server stored it too.
        assertTrue(types(guideline.getUserProfile()).contains("facebook"));
        assertTrue(types(loadUserFromNetwork()).contains("facebook"));
    }

    @Test
    public void aThirdPartyLoginChecksTheAccountThenCreatesAndLogsIn() {
        // A profile is loaded first so there is one for the new-user login to drop later.
        loadUserFromNetwork();
        IGGThirdPartyAccountLoginScene scene = guideline.getAccountLoginScene(RuntimeEnvironment.getApplication())
                .getThirdPartyAccountLoginScene();
        // A token no account has yet, so the first check must report it as unbound.
        IGGThirdPartyAuthorizationProfile newcomer = facebook("fb-newcomer-" + guestId);

        final AtomicReference<Object[]> checked = new AtomicReference<>();
        // Only the error and the hasBound flag are kept; the candidate id of an unbound account is
        // not checked.
        scene.checkCandidate(newcomer, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginCheckListener() {
            @Override
            public void onComplete(IGGException error, boolean hasBound, String candidateIGGId) {
                checked.set(new Object[]{error, hasBound});
            }
        });
        assertFalse(((IGGException) AccountTestSupport.await(checked)[0]).isOccurred());
        assertFalse((Boolean) checked.get()[1]);

        final AtomicReference<Object[]> created = new AtomicReference<>();
        // Creating and logging in replaces the guest with a new user whose session becomes the
        // shared current session.
        scene.createAndLogin(newcomer, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountCreateAndLoginListener() {
            @Override
            public void onComplete(IGGException error, IGGSession session) {
                created.set(new Object[]{error, session});
            }
        });
        assertFalse(((IGGException) AccountTestSupport.await(created)[0]).isOccurred());
        IGGSession session = (IGGSession) created.get()[1];
        assertSame(IGGSessionManager.sharedInstance().currentSession(), session);
        // The new user's id differs from the guest id, and the session marks the account as newly
        // created.
        assertNotEquals(guestId, session.getIGGId());
        assertTrue(session.isAccountNewlyCreated());
        // "new_user_login" dropped the profile of the user before.
        assertNull(guideline.getUserProfile().getIGGID());

        final AtomicReference<Object[]> again = new AtomicReference<>();
        // After the creation the same token is bound, and its candidate id is the new session's
        // id.
        scene.checkCandidate(newcomer, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginCheckListener() {
            @Override
            public void onComplete(IGGException error, boolean hasBound, String candidateIGGId) {
                again.set(new Object[]{hasBound, candidateIGGId});
            }
        });
        assertTrue((Boolean) AccountTestSupport.await(again)[0]);
        assertEquals(session.getIGGId(), again.get()[1]);
    }

    @Test
    public void aProfileRequestWithAKeyTheServerRefusesExpiresTheSessionAndTellsTheDelegate() {
        final AtomicReference<IGGSession> expired = new AtomicReference<>();
        // The delegate is a method reference that stores whichever session it is told has expired.
        guideline.setAccountManagementGuidelineDelegate(expired::set);
        // The key is changed on the live current session, so the next profile request carries a
        // key the server rejects.
        IGGSessionManager.sharedInstance().currentSession().setAccesskey("key-the-server-never-gave");

        final AtomicReference<IGGException> error = new AtomicReference<>();
        guideline.loadUserFromNetwork((e, profile) -> error.set(e));
        // The listener gets code "911", and the delegate receives the very same current-session
        // object, now flagged as expired.
        assertEquals("911", AccountTestSupport.await(error).getCode());
        assertSame(IGGSessionManager.sharedInstance().currentSession(), expired.get());
        assertTrue(expired.get().isSessionExpired());
    }
}
