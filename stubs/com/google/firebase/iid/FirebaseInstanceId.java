/*
 * Stand-in for Firebase Instance ID (not served as a jar): this app install's push token, made
 * once per process ("fcm-" + a random UUID); deleteInstanceId() drops it, so the next read makes a
 * new one (a test changes the token so). getInstanceId() completes at once, its listeners run on
 * the main looper as Firebase's do.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
        }
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String current = getToken();
        return new Task<InstanceIdResult>(new InstanceIdResult() {
            @Override
            public String getToken() {
                return current;
            }
        }, null);
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
