package com.GALRIVIK.unitylib.livechat;

import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.tsh.compact.TSHCompactProxy;

public class OperationsSDKDefaultCompatProxy implements TSHCompactProxy{
    @Override
    public String getIGGID() {
        // Returns "" instead of null when there is no session or no user id.
        if (IGGSessionManager.sharedInstance().currentSession() != null && !TextUtils.isEmpty(IGGSessionManager.sharedInstance().currentSession().getIGGId())) {
            return IGGSessionManager.sharedInstance().currentSession().getIGGId();
        } else {
            return "";
        }
    }

    @Override
    public String getGameId() {
        return IGGSDK.kungfu().getGameId();
    }

    public String getSecretKey() {
        return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
    }

    @Override
    public void getSSOTokenForWeb(final IGGGetWebSSOTokenListener listener) {
        // With no session or an empty user id, the listener gets error "-1" and an empty token at
        // once and no request is made.
        if (IGGSessionManager.sharedInstance().currentSession() == null || TextUtils.isEmpty(IGGSessionManager.sharedInstance().currentSession().getIGGId())) {
            listener.onComplete(IGGException.exception("-1"),"");
            return;
        }
        IGGSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb("GPCSDK_TSH",new IGGSession.IGGRequestSSOTokenForWebListener() {
            @Override
            public void onComplete(IGGException e, String s) {
                // The exception is forwarded on success and on failure alike; the listener tells
                // them apart by it.
                listener.onComplete(e,s);
            }
        });

    }
}
