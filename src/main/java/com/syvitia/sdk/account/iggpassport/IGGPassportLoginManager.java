package com.syvitia.sdk.account.iggpassport;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.syvitia.sdk.IGGEnvHelper;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.network.http.HTTPClientImpl;
import com.syvitia.util.LogUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gets a passport token: opens the passport sign-in page for result and reads the token from the
 * result that the host activity forwards to onActivityResult.
 */
public class IGGPassportLoginManager {
    private static final String TAG = "IGGPassportLoginManager";
    private static final String SCENARIO = "login";

    private IGGPassportLoginBehavior behavior;
    private boolean gameAuditing;
    private int pendingRequestCode;
    private IGGPassportLoginManagerRequestTokenListener pendingListener;

    public void setBehavior(IGGPassportLoginBehavior behavior) {
        this.behavior = behavior;
    }

    public void setGameAudting(boolean auditing) {
        this.gameAuditing = auditing;
    }

    /**
     * Opens the sign-in page with startActivityForResult(requestCode); the listener is called once
     * the result comes back through onActivityResult with the same request code.
     */
    public void login(int requestCode, Activity activity, IGGPassportLoginManagerRequestTokenListener listener) {
        String timezone = Uri.encode(TimeZone.getDefault().getID());
        String url;
        if (gameAuditing) {
            url = String.format(Locale.US, IGGEnvHelper.getIGGPassportAuthURLWtihAudting(), SCENARIO, timezone, 1);
        } else {
            url = String.format(Locale.US, IGGEnvHelper.getIGGPassportAuthURL(), SCENARIO, timezone);
        }
        try {
            // The page is fetched from the server every SDK request goes to.
            url = HTTPClientImpl.serverURL(new URL(url)).toString();
        } catch (MalformedURLException e) {
            LogUtils.e(TAG, "passport URL", e);
        }
        LogUtils.i(TAG, "login requestCode:" + requestCode + " behavior:" + behavior);
        pendingRequestCode = requestCode;
        pendingListener = listener;

        Intent intent = new Intent(activity, IGGPassportLoginActivity.class);
        intent.putExtra(IGGPassportLoginActivity.EXTRA_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingListener == null || requestCode != pendingRequestCode) {
            return;
        }
        IGGPassportLoginManagerRequestTokenListener listener = pendingListener;
        pendingListener = null;

        if (resultCode != Activity.RESULT_OK) {
            LogUtils.i(TAG, "passport login cancelled");
            listener.onLoginIGGPassportResult(IGGException.exception("114103", "20"), null);
            return;
        }
        String token = data == null ? null : data.getStringExtra(IGGPassportLoginActivity.EXTRA_TOKEN);
        if (TextUtils.isEmpty(token)) {
            LogUtils.w(TAG, "passport login returned no token");
            // the page answered OK without a token: its result code (RESULT_OK) goes along as the
            // underlying error, which the plug-in reports
            listener.onLoginIGGPassportResult(IGGExceptionUtils.instantiatedIGGException("114104", "20", resultCode), null);
            return;
        }
        listener.onLoginIGGPassportResult(IGGException.noneException(), new IGGPassportTokenResult(token));
    }
}
