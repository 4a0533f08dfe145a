/*
 * Stand-in for the GeTui push SDK's pass-through message (the SDK is not served by Maven
 * Central): the payload bytes.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
