/*
 * Supplies the Firebase Cloud Messaging side of the base push flow. A lazily created shared
 * instance observes fcm_token_refresh. Its constructor asks Firebase for the instance id
 * asynchronously and caches the returned token in registrationId. fetchRegistrationId returns that
 * cached token, or the synchronous Firebase token when none is cached, and support depends on
 * Google Play services being available.
 */
package com.syvitia.sdk.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

public class IGGFCMPushNotification extends IGGBasePushNotification implements IGGNotificationCenter.Observer{

    private static final String TAG = "FCMPush";

    private static IGGFCMPushNotification instance;

    /**
     * The one instance over the application context, made on first use.
     */
    public static IGGFCMPushNotification sharedInstance() {
        if (instance == null) {
            // The instance is built over the application held by IGGSDK, so it outlives any single
            // activity.
            instance = new IGGFCMPushNotification(IGGSDK.sharedInstance().getApplication());
        }
        return instance;
    }

    public IGGFCMPushNotification(Context context) {
        super(context);

        // The observer is registered for the object's whole life and removed only in
        // onUninitialized.
        ModulesManager.notificationCenter().addObserver("fcm_token_refresh",this);

        // The request completes asynchronously, so fetchRegistrationId may run before the token is
        // cached and use its synchronous fallback instead.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // On failure the cached token is left as it was.
                        if (!task.isSuccessful()) {
                            LogUtils.e(TAG, "getInstanceId failed",task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        if (task.getResult() == null){
                            LogUtils.e(TAG, "InstanceIdResult result is null!");
                            return;
                        }
                        // The token is written to the inherited registrationId field, which
                        // fetchRegistrationId prefers from then on.
                        registrationId = task.getResult().getToken();
                        LogUtils.d(TAG, "getInstanceId:" + registrationId);
                    }
                });

        // This listener only logs the failure; the completion listener above already skips caching
        // in that case.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtils.e(TAG, "OnFailureListener",e);
                    }
                });

    }

    @Override
    protected String fetchRegistrationId() {

        String registrationId = null;

        // An empty cache falls back to the synchronous token, which may be null if Firebase has
        // not made one yet. A thrown exception is logged and null is returned, and the base class
        // then skips registration.
        if (TextUtils.isEmpty(this.registrationId)){
            try {
                registrationId = FirebaseInstanceId.getInstance().getToken();
            }catch (Exception ex){
                LogUtils.e(TAG,"",ex);
            }
        }
        else {
            registrationId = this.registrationId;
        }

        return registrationId;
    }

    @Override
    protected void initializeFromSession() {
        initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId());
    }

    @Override
    protected String getPushType() {
        return IGGPushType.FCM.toString();
    }

    @Override
    public boolean isSupported() {

        // The default of SUCCESS is always replaced. An exception maps to SERVICE_INVALID, so any
        // failure to query Play services reports the device as unsupported.
        int result = ConnectionResult.SUCCESS;
        try {
            result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        }catch (Exception ex){
            LogUtils.e(TAG,"",ex);
            result = ConnectionResult.SERVICE_INVALID;
        }

        boolean isSupported = false;
        // Any status other than SUCCESS, including ones the user could resolve, makes the device
        // unsupported.
        if (result == ConnectionResult.SUCCESS){
            isSupported = true;
        }else {
            LogUtils.w(TAG, "This device FCM is not supported. No valid Google Play Services APK found");
        }

        return isSupported;
    }

    @Override
    public void onNotification(IGGNotification notification) {
        // The notification object must be the new token as a String; it replaces the cached token
        // used by the next fetchRegistrationId(). Other notifications go to the base handler.
        if ("fcm_token_refresh".equals(notification.getName())) {
            registrationId = (String)notification.getObject();
        } else {
            super.onNotification(notification);
        }
    }

    @Override
    public void onUninitialized() {
        // Only the observer is removed here. The Firebase token itself is left in place, and the
        // base tearDown has already asked the device service to unregister the stored id.
        ModulesManager.notificationCenter().removeObserver("fcm_token_refresh",this);
    }
}
