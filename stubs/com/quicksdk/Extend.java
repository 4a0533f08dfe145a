/*
 * Stand-in for QuickSDK (com.quicksdk, not served as a jar): facts about the channel the game was
 * packed for. The stand-in is packed for no channel of its own: type 0.
 */
package com.quicksdk;

public class Extend {

    private static final Extend instance = new Extend();

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return 0;
    }
}
