/*
 * Stand-in for Unity's player (the engine is not served by Maven Central, and cannot be had off a
 * device): the activity Unity runs in, and the messages the plug-in sends to the game's C# objects.
 * Each message is printed as "UnitySendMessage <object> <method> <payload>" and kept, in order, so
 * that the start example and tests can read what the game would have received.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

    public static Activity currentActivity;

    private static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String payload) {
        String message = "UnitySendMessage " + gameObject + " " + method + " " + payload;
        synchronized (messages) {
            messages.add(message);
        }
        System.out.println(message);
    }

    /**
     * The messages sent so far, oldest first, each as printed.
     */
    public static List<String> sentMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
