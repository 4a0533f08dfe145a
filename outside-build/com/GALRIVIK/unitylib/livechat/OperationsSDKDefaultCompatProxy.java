package com.GALRIVIK.unitylib.livechat;

import android.text.TextUtils;

import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;

public class OperationsSDKDefaultCompatProxy implements OperationsCompatProxy{
    @Override
    public String getUserId() {
        // Returns "" instead of null when there is no session or no user id.
        if (GPCSessionManager.sharedInstance().currentSession() != null && !TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            return GPCSessionManager.sharedInstance().currentSession().getUserId();
        } else {
            return "";
        }
    }

    @Override
    public String getGameId() {
        return GPCSDK.kungfu().getGameId();
    }

    @Override
    public String getSecretKey() {
        return GPCConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    @Override
    public void getSSOTokenForWeb(final GetWebSSOTokenListener listener) {
        // With no session or an empty user id, the listener gets "-1" and an empty token at once
        // and no request is made.
        if (GPCSessionManager.sharedInstance().currentSession() == null || TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            listener.onComplete("-1","");
            return;
        }
        GPCSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb("GPCSDK_TSH",new GPCSession.GPCRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(GPCException e, String s) {
                // e.getCode() is forwarded on success and on failure alike, so the listener must
                // tell them apart by the code.
                listener.onComplete(e.getCode(),s);
            }
        });

    }
}
