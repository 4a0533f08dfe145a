package com.GALRIVIK.unitylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.GALRIVIK.unitylib.livechat.OperationsSDKDefaultCompatProxy;
import com.GALRIVIK.unitylib.login.LoginView;
import com.GALRIVIK.unitylib.manageraccount.AccountHelper;
import com.GALRIVIK.unitylib.manageraccount.SwitchAccountHelper;
import com.GALRIVIK.unitylib.manageraccount.SwitchAccountView;
import com.syvitia.sdk.IGGConfigurationProvider;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.Kungfu;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.bean.IGGEasternStandardTime;
import com.syvitia.sdk.bean.IGGPrimaryAppConfig;
import com.syvitia.sdk.bean.IGGPrimaryAppConfigBackup;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.kit.listener.IGGQuickLoginListener;
import com.syvitia.sdk.push.IGGFCMPushNotification;
import com.syvitia.sdk.push.IGGMessageMarker;
import com.syvitia.tsh.IGGTSHybrid;
import com.unity3d.player.UnityPlayer;

/**
 * The game's start activity, which Unity runs in. It initialises the SDK, then marks a tapped push
 * notification opened, gives the help desk the plug-in's proxy, makes the account helpers and logs
 * in the player of the last session (or the device's guest), whom it registers for push. Unity
 * calls the helpers' public methods through the fields accountHelper and switchAccountHelper, and
 * the login flags through the view methods; the helpers answer with
 * UnitySendMessage("SdkManager", ...).
 */
public class MainActivity extends Activity implements LoginView, SwitchAccountView {
    private static final String TAG = "MainActivity";

    private static final String GAME_ID = "1051019901";
    private static final String SECRET_KEY = "unity-game-secret-key";
    private static final String PAYMENT_KEY = "unity-game-payment-key";
    /** Name of the game's primary app config. */
    private static final String APP_CONFIG = "unity_game";

    public AccountHelper accountHelper;
    public SwitchAccountHelper switchAccountHelper;
    private boolean isLoginComplete = false;
    private boolean isReLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;

        IGGConfigurationProvider provider = new IGGConfigurationProvider(getApplication(), this,
                GAME_ID, SECRET_KEY, PAYMENT_KEY, null);
        IGGSDK.kungfu().setConfigurationProvider(provider);
        IGGSDK.kungfu().initialize(APP_CONFIG, new Kungfu.IGGSDKInitFinishedListener() {
            @Override
            public void onFailback(IGGPrimaryAppConfigBackup appConfigBackup, IGGEasternStandardTime current) {
                Log.w(TAG, "app config not loaded, backup: " + (appConfigBackup != null));
                IGGSDKinitFinish();
            }

            @Override
            public void onInitialized(IGGPrimaryAppConfig primaryConfig, IGGEasternStandardTime current) {
                IGGSDKinitFinish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        IGGMessageMarker.onMessageUpdateState(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AccountHelper hands the result to both passport scenes and the Huawei sign-in.
        if (accountHelper != null) {
            accountHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void IGGSDKinitFinish() {
        Log.d(TAG, "IGGSDKinitFinish");
        // A tapped push notification opened this activity with the message's id and state.
        IGGMessageMarker.onMessageUpdateState(this, getIntent());
        // The help desk's panel and unread count wait for the plug-in's proxy.
        IGGTSHybrid.sharedInstance().setTSHCompactProxy(new OperationsSDKDefaultCompatProxy());
        accountHelper = new AccountHelper(this, null);
        switchAccountHelper = new SwitchAccountHelper(this, this);
        autoLogin();
    }

    /**
     * Logs in the player of the stored session (or the device's guest), then tells Unity to
     * refresh the account.
     */
    private void autoLogin() {
        IGGSDK.kungfu().quickLogin(new IGGQuickLoginListener() {
            @Override
            public void OnError(IGGException exception) {
                Log.e(TAG, "auto login failed: " + exception.getReadableUniqueCode());
                resetAccountAndSendClient();
            }

            @Override
            public void OnLoggedIn(IGGSession session) {
                if (session.isValid()) {
                    // The player is registered for push as the Google login screen registers one.
                    if (!IGGSDK.sharedInstance().isChinaMainland()) {
                        IGGFCMPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
                    }
                    setIsLoginComplete(true);
                    loadUser();
                } else {
                    resetAccountAndSendClient();
                }
            }
        });
    }

    @Override
    public void loadUser() {
        accountHelper.loadUser();
    }

    /**
     * Drops the current session and tells Unity to refresh the account, which now has none.
     */
    @Override
    public void resetAccountAndSendClient() {
        IGGSessionManager.sharedInstance().invalidateCurrentSession();
        setIsLoginComplete(false);
        UnityPlayer.UnitySendMessage("SdkManager", "refreshAccount", "");
    }

    /**
     * A re-login switched the account: log in with the new session as at the start.
     */
    @Override
    public void waitingAutoLogin() {
        setIsReLogin(false);
        autoLogin();
    }

    @Override
    public boolean getIsLoginComplete() {
        return isLoginComplete;
    }

    @Override
    public void setIsLoginComplete(boolean isFlag) {
        isLoginComplete = isFlag;
    }

    @Override
    public boolean getIsReLogin() {
        return isReLogin;
    }

    @Override
    public void setIsReLogin(boolean performClick_LoginFlag) {
        isReLogin = performClick_LoginFlag;
    }
}
