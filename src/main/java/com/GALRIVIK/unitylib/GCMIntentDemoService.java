/*
 * Demo push intent service with a fixed title and icon id 0; work queued through enqueueWork
 * always uses job id 10111, so all of it shares one job.
 */
package com.GALRIVIK.unitylib;

import android.content.Context;
import android.content.Intent;

import com.syvitia.sdk.push.IGGGCMIntentService;

public class GCMIntentDemoService extends IGGGCMIntentService{
    static final int JOB_ID = 10111;

    @Override
    protected String notificationTitle(Context context) {
        return "IGGDEMOSDK";
    }

    @Override
    protected int notificationIcon(Context context) {
        return 0;
    }

    static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GCMIntentDemoService.class, JOB_ID, intent);
    }

}
