package com.lanrevan.data;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in: the ad pay screen's billing (see BillingBase).
 */
public class Billing extends BillingBase {

    public Billing(Activity activity, Handler handler, String appId, String appKey, String channel) {
        super(activity, handler, appId, appKey, channel);
    }
}
