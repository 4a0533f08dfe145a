/*
 * Stand-in for Google Play services' availability check (play-services-base is an AAR, not a
 * jar): the stand-in device has Play services, so the answer is SUCCESS.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
