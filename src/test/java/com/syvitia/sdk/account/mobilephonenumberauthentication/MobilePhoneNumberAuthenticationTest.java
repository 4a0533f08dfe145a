/*
 * Checks phone login and phone bind with verification codes. setUp signs out and picks a fresh
 * phone number. send asks a sender for a code and asserts success, and codeSent reads the issued
 * code from the server state, keyed by scene and phone. The login test shows that a wrong code and
 * a reused code are refused, and that a newly sent code logs into the same account. The bind test
 * shows a bind refused without its code, then the bound phone logging into the guest.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import server.GameServer;

/**
 * Phone login and phone bind with the verification code sent for that phone and scene.
 */
@RunWith(RobolectricTestRunner.class)
public class MobilePhoneNumberAuthenticationTest {

    private final IGGAccountLogin login = new IGGAccountLogin();
    private String phone;

    @Before
    public void setUp() throws Exception {
        AccountTestSupport.startSdk();
        IGGAccountSession.invalidateCurrentSession();
        // The nanoTime remainder is below 10^9, so the number is "+8613" followed by up to nine
        // digits, different in each test.
        phone = "+8613" + (System.nanoTime() % 1000000000L);
    }

    private static void send(IGGMobilePhoneNumberVerficationCodeSender sender) {
        AtomicReference<IGGException> sent = new AtomicReference<>();
        sender.send(sent::set);
        assertTrue(AccountTestSupport.await(sent).isNone());
    }

    private String codeSent(String scene) {
        @SuppressWarnings("unchecked")
        Map<String, String> codes = (Map<String, String>) GameServer.state().get("account.phoneCodes");
        // Keys look like "login:+8613…" or "bind:+8613…", so a code sent for one scene is not
        // found under the other.
        return codes.get(scene + ":" + phone);
    }

    private Object[] phoneLogin(String code) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        login.loginWithMobilePhoneNumber(phone, code, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGAccountSession session) {
                result.set(new Object[]{error, session});
            }
        });
        return AccountTestSupport.await(result);
    }

    private Object[] bind(String code) {
        AtomicReference<Object[]> result = new AtomicReference<>();
        new IGGAccountBind().bindWithMobilePhoneNumber(phone, code,
                (e, ok, needsVerification, needsRecovery) -> result.set(new Object[]{e, ok, needsVerification}));
        return AccountTestSupport.await(result);
    }

    @Test
    public void loginTakesTheCodeSentOnceOnly() {
        send(login.verificationCodeSenderOfMobilePhoneNumberLogin(phone));
        String code = codeSent("login");

        // Picks a code that surely differs from the one sent: 111111 if the sent code is 000000,
        // otherwise 000000.
        IGGException wrong = (IGGException) phoneLogin("000000".equals(code) ? "111111" : "000000")[0];
        assertEquals("111802", wrong.getCode());
        assertEquals("10023", wrong.getUnderlyingException().getCode());

        Object[] first = phoneLogin(code);
        assertTrue(((IGGException) first[0]).isNone());
        IGGAccountSession session = (IGGAccountSession) first[1];
        // restoreAsCurrent returns the account of the phone login, so that login made it current.
        assertEquals(session.getIGGId(), IGGAccountSession.restoreAsCurrent().getIGGId());
        // Reusing the same code fails with underlying 10024, the same code a bind gets when no
        // code was sent.
        assertEquals("10024", ((IGGException) phoneLogin(code)[0]).getUnderlyingException().getCode());

        send(login.verificationCodeSenderOfMobilePhoneNumberLogin(phone));
        Object[] again = phoneLogin(codeSent("login"));
        assertEquals(session.getIGGId(), ((IGGAccountSession) again[1]).getIGGId());
    }

    @Test
    public void bindNeedsTheBindCodeThenThePhoneLogsIntoTheAccount() throws Exception {
        // The guest the start's quick login (second generation) logged in.
        String guestId = ((IGGSession) AccountTestSupport.quickLogin(new IGGLogin())[1]).getIGGId();

        // No bind code sent yet: refused, asking for verification.
        Object[] refused = bind("123456");
        assertEquals("10024", ((IGGException) refused[0]).getUnderlyingException().getCode());
        assertFalse((Boolean) refused[1]);
        assertTrue((Boolean) refused[2]);

        send(new IGGAccountBind().verificationCodeSenderOfMobilePhoneNumberBind(phone));
        Object[] bound = bind(codeSent("bind"));
        assertTrue(((IGGException) bound[0]).isNone());
        assertTrue((Boolean) bound[1]);

        send(login.verificationCodeSenderOfMobilePhoneNumberLogin(phone));
        // After the bind, a phone login returns the guest's id, so the phone now logs into that
        // account.
        assertEquals(guestId, ((IGGAccountSession) phoneLogin(codeSent("login"))[1]).getIGGId());
    }
}
