/*
 * Stand-in for Google Play services' connection result codes (play-services-base is an AAR, not a
 * jar): the two codes the code reads.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_INVALID = 9;
}
