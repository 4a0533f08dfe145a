/*
 * Adapts the base push registration flow to Amazon Device Messaging. isSupported creates the ADM
 * client only when the ADM class is on the classpath and the device supports ADM. The other
 * overrides read, request or drop the ADM registration id through that client, so they rely on
 * isSupported having run first. The base class does this: initialize checks support before
 * fetching, and tearDown checks it before onUninitialized.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.device.messaging.ADM;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

public class IGGADMPushNotification extends IGGBasePushNotification {
    private static final String TAG = "ADMPush";

    private ADM admClient;

    public IGGADMPushNotification(Context context) {
        super(context);
        // The observer is removed again in onUninitialized.
        ModulesManager.notificationCenter().addObserver("adm_token_refresh",this);
    }

    @Override
    protected String fetchRegistrationId() {
        String registrationId = admClient.getRegistrationId();

        // An empty id starts asynchronous registration, and this call still returns the empty or
        // null id, so the base class sends nothing now. The id arrives later through the ADM
        // registration callback.
        if (TextUtils.isEmpty(registrationId)){
            admClient.startRegister();
        }

        return registrationId;
    }

    @Override
    protected void initializeFromSession() {
        initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId());
    }

    @Override
    protected String getPushType() {
        return IGGPushType.ADM.toString();
    }

    @Override
    public boolean isSupported() {

        boolean admClass = false;
        try {
            // Probing for the class lets devices without the ADM library report unsupported
            // instead of failing when the client is built.
            Class.forName("com.amazon.device.messaging.ADM");
            admClass = true;
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "", e);
        }

        boolean isSupported = false;
        if (admClass){
            admClient = new ADM(context);
            isSupported = admClient.isSupported();
        }

        return isSupported;
    }

    @Override
    public void onUninitialized() {
        // A non-null id is unregistered from ADM itself. The base tearDown has already asked the
        // device service to drop the stored id.
        if (admClient.getRegistrationId() != null) {
            admClient.startUnregister();
        }
        ModulesManager.notificationCenter().removeObserver("adm_token_refresh",this);
    }
}
