package com.syvitia.sdk.account;

import static org.junit.Assert.assertNotNull;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.account.utils.SessionStorage;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.utils.modules.ModulesManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import server.GameServer;

/**
 * Starts the SDK's modules against the server stand-in for one test, and waits for answers that
 * come back on the main looper.
 */
public final class AccountTestSupport {

    private AccountTestSupport() {
    }

    /**
     * The modules as initialize sets them up, with the state of an earlier test in this process
     * (the current session, the encrypted store opened on that test's files directory) dropped.
     */
    public static void startSdk() throws Exception {
        GameServer.start();
        dropEarlierState();

        IGGConfiguration configuration = new IGGConfiguration();
        configuration.setGameId("1051019902");
        configuration.setSecretKey("test-secret");
        ModulesManager.onCreate();
        ModulesManager.onPreInit(RuntimeEnvironment.getApplication(), configuration);
        ModulesManager.onAsyncInit();
    }

    /**
     * Drops the current session and the encrypted store of an earlier test, and stops its modules.
     */
    public static void dropEarlierState() throws Exception {
        // The previous test's Application is gone: its push receiver is not unregistered again.
        IGGNotificationMessageCenter.sharedInstance().setIfReg(false);
        ModulesManager.onDestroy();
        IGGSessionManager.sharedInstance().onDestroy();
        Field store = SessionStorage.class.getDeclaredField("encryptedStorageUtil");
        store.setAccessible(true);
        store.set(null, null);
    }

    public static <T> T await(AtomicReference<T> result) {
        idleUntil(() -> result.get() != null);
        assertNotNull("no answer", result.get());
        return result.get();
    }

    /**
     * Runs the main looper until done holds, 10 s at the most.
     */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
    }

    /**
     * Quick login; the error, then the session.
     */
    public static Object[] quickLogin(IGGLogin login) {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        login.start(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                result.set(new Object[]{error, session});
            }
        });
        return await(result);
    }

    /**
     * Runs with sdk.server naming a port nothing listens on, so every request fails to connect.
     */
    public static void offline(Runnable runnable) {
        String server = System.getProperty("sdk.server");
        System.setProperty("sdk.server", "http://127.0.0.1:1");
        try {
            runnable.run();
        } finally {
            System.setProperty("sdk.server", server);
        }
    }
}
