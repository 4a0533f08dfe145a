/*
 * Stand-in for QuickSDK (com.quicksdk, not served as a jar): holds the game's payment result
 * receiver.
 */
package com.quicksdk;

import com.quicksdk.notifier.PayNotifier;

public class QuickSDK {

    private static final QuickSDK instance = new QuickSDK();

    private volatile PayNotifier payNotifier;

    public static QuickSDK getInstance() {
        return instance;
    }

    public QuickSDK setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
        return this;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }
}
