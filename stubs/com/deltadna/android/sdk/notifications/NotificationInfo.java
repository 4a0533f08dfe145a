/*
 * Stand-in for DeltaDNA's notification info (the DeltaDNA notifications library is not served by
 * Maven Central): the push a notification is made for, passed through to the factory.
 */
package com.deltadna.android.sdk.notifications;

public class NotificationInfo {
}
