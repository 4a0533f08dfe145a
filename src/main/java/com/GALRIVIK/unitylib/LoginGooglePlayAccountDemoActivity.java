/*
 * Logs in with the Google Play account from the "account" extra as soon as it is created. It
 * reports the outcome as an "errorCode" extra with RESULT_OK and then finishes: "0" means a valid
 * session, "1" a failure and "2" a session that is not valid. performSpecificLogin saves the
 * current session first so that a login error can put it back. onActivityResult repeats the login
 * for request 1001 on RESULT_OK and finishes on RESULT_CANCELED, and for request 55665 it repeats
 * the login after re-reading the extra.
 */
package com.GALRIVIK.unitylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.push.IGGFCMPushNotification;

public class LoginGooglePlayAccountDemoActivity extends Activity {

    public static final String TAG = "LoginGooglePlayAccountDemoActivity";
    private String errorCode = "0";
    private Toast toast = null;
    String emailSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        emailSelected = this.getIntent().getStringExtra("account");
        Log.e(TAG, "emailSelected: " + emailSelected);
        performSpecificLogin();
    }

    /**
     * Logs in to IGG with the selected Google account. On an error the
     * previous session is restored.
     */
    private void performSpecificLogin() {

        // Captured before the login call, because only the error branch puts it back; the branch
        // with no session and no account selection does not restore it.
        final IGGAccountSession saveSession = IGGAccountSession.currentSession;

        new IGGAccountLogin().loginWithGooglePlay(
                emailSelected,
                LoginGooglePlayAccountDemoActivity.this,
                new IGGAccountLogin.SwitchLoginListener() {

                    @Override
                    public void onSwitchLoginFinished(IGGException error, IGGAccountSession session, boolean isIGGAccountSelected) {
                        if (error.isOccurred()) {
                            Log.e(TAG, "error code :"
                                    + error.getCode());
                            returnErrorCode("1");
                            IGGAccountSession.currentSession = saveSession;
                            return;
                        }else if(session == null && !isIGGAccountSelected){
                            returnErrorCode("1");
                            return;
                        }else{
                            if (!IGGSDK.sharedInstance().isChinaMainland()) {
                                // Push is initialized with the ID from
                                // IGGAccountSession.currentSession, not from the session argument,
                                // and is skipped when the SDK reports mainland China.
                                IGGFCMPushNotification.sharedInstance().initialize(IGGAccountSession.currentSession.getIGGId());
                            }

                            // A session that comes back but is not valid reports "2" instead of
                            // the failure code "1".
                            if (session.isValid()) {
                                Log.e(TAG, session.getIGGId()+"===>"+session.getLoginType());
                                returnErrorCode("0");
                            } else {
                                returnErrorCode("2");
                            }
                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult====" + requestCode + "=====" + resultCode);
        switch (requestCode) {
            case (1001):
                if (resultCode == RESULT_OK) {
                    performSpecificLogin();
                }

                if (resultCode == RESULT_CANCELED) {
                    this.finish();
                }
                break;

            case (55665):
                // Re-reads the launching intent's extra, so the same account is tried again
                // whatever the resultCode or data.
                emailSelected = this.getIntent().getStringExtra("account");
                Log.e(TAG, "emailSelected: " + emailSelected);
                performSpecificLogin();
                break;
        }
    }

    private void returnErrorCode(String errorCode){
        Intent resultIntent = new Intent();
        Bundle bun = new Bundle();
        bun.putString("errorCode", errorCode);
        resultIntent.putExtras(bun);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

}
