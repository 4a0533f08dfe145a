package com.syvitia.sdk.push;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.syvitia.util.LogUtils;

/**
 * The older GCM message service: a message handed over by the GCM receiver (extras msg, m_qid,
 * m_display, m_crm, m_source) is shown as a notification with the subclass's icon and title.
 */
public abstract class IGGGCMIntentService extends JobIntentService {

    private static final String TAG = "GCMIntentService";

    protected abstract String notificationTitle(Context context);

    protected abstract int notificationIcon(Context context);

    protected boolean isCustomHandle() {
        return IGGNotificationMessageCenter.sharedInstance().getConfig().isCustomHandle(getApplicationContext());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        LogUtils.d(TAG, "onHandleWork");
        Context context = getApplicationContext();
        IGGPushMessage msg = IGGPushMessage.create(intent.getExtras(), 0);
        if (msg == null) {
            return;
        }
        msg.notify(context, isCustomHandle(), notificationIcon(context), notificationTitle(context));
    }
}
