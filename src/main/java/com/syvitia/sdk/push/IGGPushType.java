package com.syvitia.sdk.push;

/**
 * The push services a device registers its token with; the name goes to the server as the push type.
 */
public enum IGGPushType {
    FCM, ADM, GETUI, GETUI_NEW
}
