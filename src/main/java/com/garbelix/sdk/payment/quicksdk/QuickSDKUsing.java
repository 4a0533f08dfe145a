/*
 * Empty marker interface; both QuickSDK classes here implement it.
 */
package com.garbelix.sdk.payment.quicksdk;

public interface QuickSDKUsing {
}
