/*
 * Drives email accounts through IGGAccountLogin, IGGEmailPasswordResetScene and
 * IGGAccountEmailAuthentication, and checks the password dialogs' web pages. setUp gives each test
 * a fresh email, so an account made by one test never collides with another. The helpers turn
 * listener callbacks into values through an AtomicReference read by AccountTestSupport.await. The
 * reset test takes the sent code straight from GameServer.state(). The dialog test calls the
 * WebView client by hand to see which link closes the dialog.
 */
package com.syvitia.sdk.account.emailauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.accountmanagementguideline.IGGEmailPasswordResetScene;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import server.GameServer;

/**
 * Email accounts (create, login, reset code, reset and change of the password) against the server
 * stand-in, and the password dialogs' pages.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAuthenticationTest {

    /**
     * Static, so the counter keeps rising across the test instances of one process.
     */
    private static int next;
    private final IGGAccountLogin login = new IGGAccountLogin();
    private String email;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        // Clears any account session left current by an earlier test, so each test starts signed
        // out.
        IGGAccountSession.invalidateCurrentSession();
        // For example, the first test of a process gets "player0-<nanoTime>@example.com". The
        // counter and nanoTime together keep each address unique, so `create` never meets an
        // existing account.
        email = "player" + (next++) + "-" + System.nanoTime() + "@example.com";
    }

    /** The error, then the session. */
    private static Object[] await(Consumer<IGGAccountLogin.IGGLoginListener> call) {
        // The lambda below is the login listener; it keeps only the error and the session and
        // drops code and info.
        final AtomicReference<Object[]> result = new AtomicReference<>();
        call.accept((error, session, code, info) -> result.set(new Object[]{error, session}));
        return AccountTestSupport.await(result);
    }

    /**
     * A local single-method interface, so the helpers can take lambdas for the listener or the
     * result reference.
     */
    private interface Consumer<T> {
        void accept(T t);
    }

    /**
     * Creates the account for this test's email, giving the same password twice. If creation
     * reports an error, the test fails with that error's text.
     */
    private IGGAccountSession create(String password) {
        Object[] created = await(l -> login.createAccountAndLoginWithEmail(email, password, password, l));
        assertFalse(String.valueOf(created[0]), ((IGGException) created[0]).isOccurred());
        return (IGGAccountSession) created[1];
    }

    /**
     * Returns only the error; isNone means the password was accepted.
     */
    private IGGException loginError(String password) {
        return (IGGException) await(l -> login.loginWithEmail(email, password, l))[0];
    }

    /**
     * Hands the caller the reference to fill, typically through r::set as the completion listener,
     * then waits for it.
     */
    private static IGGException result(Consumer<AtomicReference<IGGException>> call) {
        AtomicReference<IGGException> result = new AtomicReference<>();
        call.accept(result);
        return AccountTestSupport.await(result);
    }

    @Test
    public void createdAccountLogsInWithItsPasswordOnly() {
        IGGAccountSession created = create("secret-1");
        Object[] loggedIn = await(l -> login.loginWithEmail(email, "secret-1", l));
        assertTrue(((IGGException) loggedIn[0]).isNone());
        assertEquals(created.getIGGId(), ((IGGAccountSession) loggedIn[1]).getIGGId());

        // A wrong password gives 112002 with underlying code 5. Creating the same email again
        // gives 112012, the same top-level code as mismatched passwords.
        IGGException wrong = loginError("other");
        assertEquals("112002", wrong.getCode());
        assertEquals("5", wrong.getUnderlyingException().getCode());
        assertEquals("112012", ((IGGException) await(l -> login.createAccountAndLoginWithEmail(email, "x", "x", l))[0]).getCode());
    }

    @Test
    public void inputChecksRefuseDifferingPasswordsAndAnEmptyEmail() {
        // With differing passwords, creation fails with 112012 and returns no session. Since
        // nothing was created, a login of this email gets underlying code 6, not the 5 of a wrong
        // password.
        Object[] differ = await(l -> login.createAccountAndLoginWithEmail(email, "secret-1", "secret-2", l));
        assertEquals("112012", ((IGGException) differ[0]).getCode());
        assertNull(differ[1]);
        assertEquals("6", loginError("secret-1").getUnderlyingException().getCode());

        // An empty email gets underlying code 2 at creation, and the reset scene refuses an empty
        // address with 112022.
        Object[] empty = await(l -> login.createAccountAndLoginWithEmail("", "secret-1", "secret-1", l));
        assertEquals("2", ((IGGException) empty[0]).getUnderlyingException().getCode());
        IGGEmailPasswordResetScene scene = new IGGEmailPasswordResetScene(RuntimeEnvironment.getApplication(), new IGGLogin());
        AtomicReference<Object[]> sent = new AtomicReference<>();
        scene.sendVerificationCode("", (error, senderResult) -> sent.set(new Object[]{error, senderResult}));
        assertEquals("112022", ((IGGException) AccountTestSupport.await(sent)[0]).getCode());
    }

    @Test
    public void resetTakesTheCodeSentOnly() {
        create("old-secret");
        IGGEmailPasswordResetScene scene = new IGGEmailPasswordResetScene(RuntimeEnvironment.getApplication(), new IGGLogin());
        AtomicReference<Object[]> sent = new AtomicReference<>();
        scene.sendVerificationCode(email, (error, senderResult) -> sent.set(new Object[]{error, senderResult}));
        Object[] answer = AccountTestSupport.await(sent);
        assertTrue(((IGGException) answer[0]).isNone());
        // The sender result reports a countdown of 60.
        assertEquals(60, ((IGGEmailVerficationCodeSenderResult) answer[1]).getCountdown());

        IGGException wrongCode = result(r -> scene.reset(email, "not-the-code", "new-secret", r::set));
        assertEquals("112042", wrongCode.getCode());
        assertEquals("10023", wrongCode.getUnderlyingException().getCode());

        // The server's state map is keyed by email, so the test gets the real code without any
        // mailbox.
        @SuppressWarnings("unchecked")
        String code = ((Map<String, String>) GameServer.state().get("account.emailCodes")).get(email);
        // After the reset with the sent code, the new password logs in and the old one gets
        // 112002, like any wrong password.
        assertTrue(result(r -> scene.reset(email, code, "new-secret", r::set)).isNone());
        assertTrue(loginError("new-secret").isNone());
        assertEquals("112002", loginError("old-secret").getCode());
    }

    @Test
    public void modifyChangesThePasswordOfTheSignedInAccount() {
        // A quick login first, so a second-generation session exists before the email account is
        // created.
        AccountTestSupport.quickLogin(new IGGLogin());
        final IGGAccountSession session = create("old-secret");
        // The email login made its player current for the second generation too (the default
        // proxy, the friends calls).
        assertEquals(session.getAccesskey(), IGGSessionManager.sharedInstance().currentSession().getAccesskey());
        // modifyEmailPassword takes no old password; it acts on the account that is signed in.
        IGGAccountEmailAuthentication authentication = new IGGAccountEmailAuthentication(RuntimeEnvironment.getApplication());
        assertTrue(result(r -> authentication.modifyEmailPassword(email, "new-secret", r::set)).isNone());
        assertTrue(loginError("new-secret").isNone());
        // Another account's email is refused.
        assertEquals("112032", result(r -> authentication.modifyEmailPassword("nobody@example.com", "x", r::set)).getCode());
    }

    @Test
    public void dialogsShowTheirPageOnTheServerAndCloseByItsLink() {
        IGGSession session = (IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1];
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The modification dialog should load change_password.php with the quick-login session's
        // access key as signed_key. The effect of setCloseIconVisible(View.GONE) is checked below
        // through rl_back.
        IGGEmailPasswordModificationDialog dialog = new IGGEmailPasswordModificationDialog(activity);
        AtomicBoolean closed = new AtomicBoolean();
        dialog.setListener(() -> closed.set(true));
        dialog.setCloseIconVisible(View.GONE);
        dialog.show();

        IGGWebViewer viewer = (IGGWebViewer) ShadowDialog.getLatestDialog();
        WebView web = viewer.findViewById(com.syvitia.sdk.R.id.wv_auth_content);
        assertEquals(GameServer.baseUrl() + "/game/change_password.php?signed_key=" + session.getAccesskey()
                + "&gameid=1051019902&lang=en", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, viewer.findViewById(com.syvitia.sdk.R.id.rl_back).getVisibility());

        // A different path under the same host leaves the dialog showing; only
        // close_actived_dialog dismisses it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "iggsdk://account.emailauthentication/other");
        assertTrue(viewer.isShowing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "iggsdk://account.emailauthentication/close_actived_dialog");
        assertFalse(viewer.isShowing());
        // Idling the main looper lets any posted work run before closed is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(closed.get());

        // The retrieve dialog's URL carries no access key, only lang and gameid, in the reverse
        // order from the modification URL.
        new IGGEmailPasswordDialogManager().showPasswordRetrieveDialog(activity, View.VISIBLE);
        WebView retrieve = ShadowDialog.getLatestDialog().findViewById(com.syvitia.sdk.R.id.wv_auth_content);
        assertEquals(GameServer.baseUrl() + "/game/reset_password.php?lang=en&gameid=1051019902", shadowOf(retrieve).getLastLoadedUrl());
    }
}
