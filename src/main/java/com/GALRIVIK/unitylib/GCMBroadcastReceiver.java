/*
 * Receives push messages, logs their "msg" and "m_qid" extras, and passes the intent on to
 * GCMIntentDemoService for processing.
 */
package com.GALRIVIK.unitylib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class GCMBroadcastReceiver extends IGGGcmBroadcastReceiver {

    private static final String TAG = "GcmBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "--------onReceive------");
        Log.e(TAG, "msg:" + intent.getExtras().getString("msg") + "," + "qid:" + intent.getExtras().getString(("m_qid")));
        // From API 26 the work is queued with enqueueWork; older versions point the intent at the
        // service explicitly and start it through startWakefulService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // Android 8.0 以上
            GCMIntentDemoService.enqueueWork(context, intent);
        } else {
            ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentDemoService.class.getName());
            startWakefulService(context, (intent.setComponent(comp)));
        }
    }
}
