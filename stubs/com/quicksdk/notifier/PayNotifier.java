/*
 * Stand-in for QuickSDK (com.quicksdk, not served as a jar): the game's receiver of payment
 * results.
 */
package com.quicksdk.notifier;

public interface PayNotifier {

    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
