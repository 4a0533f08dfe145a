/*
 * Stand-in for the GeTui push SDK's own service (the SDK is not served by Maven Central): the
 * service the app declares for GeTui's connection; the stand-in keeps no connection.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
