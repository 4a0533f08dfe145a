/*
 * Drives a WeChat sign-in under Robolectric. The helper sends the request, the activity start it
 * queues on the application is run as the answer, and the test then waits for the shared current
 * session to be replaced. A system property carries the device's WeChat account. With it set, two
 * sign-ins must reach one player with fresh keys. With it cleared, the session object must be left
 * alone.
 */
package com.GALRIVIK.unitylib.wechatlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.GALRIVIK.unitylib.manageraccount.SwitchAccountHelper;
import com.garbelix.sdk.payment.GeneralPaymentTestSupport;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.AccountTestSupport;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unity's loginWechat: the sign-in request goes to WeChat, whose answer comes back through the
 * app's WXEntryActivity to WeChatLogin; the code logs in the player of the device's WeChat account,
 * and a cancelled sign-in leaves the session as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {

    @After
    public void tearDown() {
        // The property is process-wide, so it is cleared after every test, including one that
        // stopped early on a failed assertion.
        System.clearProperty("wechat.account");
    }

    /**
     * WeChat's answer: the entry activity WeChat started runs.
     */
    private static void answerOfWeChat() {
        // Takes the next activity start queued on the application; null means nothing was launched
        // in answer to the sign-in request.
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("WeChat did not answer", entry);
        assertEquals(WXEntryActivity.class.getName(), entry.getComponent().getClassName());
        // setup() runs the entry activity through its start-up lifecycle with the intent it was
        // started with.
        Robolectric.buildActivity(WXEntryActivity.class, entry).setup();
    }

    private static IGGAccountSession login(SwitchAccountHelper helper) {
        // Sessions are compared by identity: a login counts as done only once a different session
        // object has replaced this one.
        IGGAccountSession before = IGGAccountSession.currentSession;
        helper.loginWechat();
        answerOfWeChat();
        AccountTestSupport.idleUntil(() -> IGGAccountSession.currentSession != before);
        return IGGAccountSession.currentSession;
    }

    @Test
    public void loginWechatLogsInThePlayerOfTheDevicesWeChatAccount() throws Exception {
        AccountTestSupport.startSdk();
        GeneralPaymentTestSupport.installWeChat();
        SwitchAccountHelper helper = new SwitchAccountHelper(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // nanoTime makes the account new on each run, so the first sign-in uses an account not
        // seen before in the process.
        String account = "wx-" + System.nanoTime() + "@example.com";
        System.setProperty("wechat.account", account);

        IGGAccountSession first = login(helper);
        assertEquals(IGGSDKConstant.IGGLoginType.WECHAT, first.getLoginType());
        assertTrue(first.getExtra().get("wechat_info").contains(account));
        // Signing in again with the same account must reach the same player id but be given a new
        // access key.
        IGGAccountSession second = login(helper);
        assertEquals(first.getIGGId(), second.getIGGId());
        assertNotEquals(first.getAccesskey(), second.getAccesskey());

        // After clearing, assertSame checks that the session object itself, not just its id, is
        // still the one from the second login.
        System.clearProperty("wechat.account");
        helper.loginWechat();
        answerOfWeChat();
        assertSame(second, IGGAccountSession.currentSession);
    }
}
