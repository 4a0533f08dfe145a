/*
 * Stand-in for androidx.core's JobIntentService (androidx.core is an AAR, not a jar): enqueueWork
 * starts the service with the work intent; the service runs onHandleWork for it on a worker thread
 * and stops when its work is done.
 */
package androidx.core.app;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobIntentService extends Service {

    public static void enqueueWork(Context context, Class<?> cls, int jobId, Intent work) {
        context.startService(new Intent(work).setComponent(new ComponentName(context, cls)));
    }

    protected abstract void onHandleWork(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    onHandleWork(intent);
                }
                stopSelf(startId);
            }
        }, "JobIntentService").start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
