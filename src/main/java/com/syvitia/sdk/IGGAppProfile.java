/*
 * Keeps a single app profile in a LocalStorage area named "app_profile", saving the first start
 * time and the last login time as "yyyy-MM-dd HH:mm:ss" strings in the US locale. initialize
 * writes "created_at" only if it is absent and posts FIRST_START_UP when it does.
 * updateLastLoginTime goes through setFieldWithEvents, so FIRST_LOGIN is posted only when
 * "last_logined_time" did not exist before. The getters parse the stored strings back into Date
 * objects.
 */
package com.syvitia.sdk;

import android.util.Log;

import com.syvitia.util.LocalStorage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IGGAppProfile {
    private static final String TAG = "IGGAppProfile";
    private static IGGAppProfile instance;
    /**
     * The storage is opened when the singleton is first built, using the application held by the
     * SDK singleton.
     */
    private LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), "app_profile");
    private boolean initializedJustNow;

    public static IGGAppProfile sharedInstance() {
        if (instance == null) {
            instance = new IGGAppProfile();
        }
        return instance;
    }

    public void initialize() {
        recordFirstStart();
        Log.i(TAG, "Finish initializing");
    }

    public Date getLastLoginTime() {
        Date date = null;
        try {
            // Text that does not match the pattern raises ParseException, which is printed, and
            // null is returned.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(storage.readString("last_logined_time"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public Date getCreateAtTime() {
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(storage.readString("created_at"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public void updateLastLoginTime() {
        Log.i(TAG, "The last start time is updated");
        setFieldWithEvents("last_logined_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), new FieldChangeListener() {
            @Override
            public void onFieldInitialized(String value) {
                // Here this is the anonymous listener, not the profile, so the outer instance is
                // passed as the notification object.
                IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("FIRST_LOGIN", IGGAppProfile.this));
            }

            @Override
            public void onFieldChanged(String oldValue, String newValue) {

            }
        });
    }

    public boolean isInitializedJustNow() {
        return initializedJustNow;
    }

    private void recordFirstStart() {
        // The flag is true only in the run that first wrote "created_at"; every later run sees the
        // key and sets it to false.
        if (storage.keyExists("created_at")) {
            initializedJustNow = false;
        } else {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            storage.writeString("created_at", now);
            initializedJustNow = true;
            IGGNotificationCenter.sharedInstance().postNotification(new IGGNotification("FIRST_START_UP", this));
        }
    }

    /**
     * Picks the callback by whether the key already existed. An absent key is written and
     * onFieldInitialized(value) runs. A key that holds "old" is overwritten, and
     * onFieldChanged("old", value) runs even when the value is unchanged.
     */
    public void setFieldWithEvents(String key, String value, FieldChangeListener listener) {
        if (storage.keyExists(key)) {
            String oldValue = storage.readString(key);
            storage.writeString(key, value);
            listener.onFieldChanged(oldValue, value);
        } else {
            storage.writeString(key, value);
            listener.onFieldInitialized(value);
        }
    }

    private interface FieldChangeListener {
        void onFieldInitialized(String value);

        void onFieldChanged(String oldValue, String newValue);
    }
}
