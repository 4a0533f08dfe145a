package com.GALRIVIK.unitylib;

import com.syvitia.sdk.IGGSDK;

/**
 * The game plug-in's build settings.
 */
public class CommonConfig {
    /**
     * This build shows the ordinary notification icons, not the special ones.
     */
    private static final boolean SPECIAL = false;

    /**
     * The China build: the SDK is configured for mainland China.
     */
    public static boolean IsChina() {
        return IGGSDK.sharedInstance().isChinaMainland();
    }

    public static boolean IsSpecial() {
        return SPECIAL;
    }
}
