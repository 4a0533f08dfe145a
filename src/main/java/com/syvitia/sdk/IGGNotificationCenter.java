/*
 * Registry, held as a single lazily created instance, that maps notification names to observer
 * lists. postNotification calls each observer listed under that name, in order of registration, on
 * the caller's thread before it returns. Matching uses the name only. Duplicate registration is
 * rejected through equals, and nothing is locked.
 */
package com.syvitia.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class IGGNotificationCenter {
    private static final String TAG = "IGGNotificationCenter";
    private static IGGNotificationCenter instance;
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<>();

    public static IGGNotificationCenter sharedInstance() {
        if (instance == null) {
            instance = new IGGNotificationCenter();
        }

        return instance;
    }

    public void addObserver(String notificationName, Observer observer) {
        Log.i(TAG, "addObserver notificationName:" + notificationName);
        // The list is created on the first add; removing every observer leaves an empty list in
        // place, whereas clearObservers drops the name altogether.
        if (!observers.containsKey(notificationName)) {
            observers.put(notificationName, new ArrayList<Observer>());
        }
        if (!observers.get(notificationName).contains(observer)) {
            observers.get(notificationName).add(observer);
        }
    }

    public void removeObserver(String notificationName, Observer observer) {
        if (!observers.containsKey(notificationName)) {
            return;
        }
        if (observers.get(notificationName).contains(observer)) {
            observers.get(notificationName).remove(observer);
        }
    }

    public void clearObservers(String notificationName) {
        if (observers.containsKey(notificationName)) {
            observers.remove(notificationName);
        }
    }

    public void postNotification(IGGNotification notification) {
        String tag = notification.getName();
        Log.i(TAG, "containsKey:" + tag);
        // A name with no registration is ignored, with no error.
        if (observers.containsKey(tag)) {
            Log.i(TAG, "containsKey:" + tag);
            ArrayList<Observer> observerList = observers.get(notification.getName());
            for (Observer observer : observerList) {
                observer.onNotification(notification);
            }
        }
    }

    public interface Observer {
        void onNotification(IGGNotification notification);
    }
}
