package com.lanrevan.data;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the ad and billing service's billing, which can't be had: the billing settings of
 * the ad pay screen (its Activity, the handler told of results, and the app's id, key and
 * channel). It only keeps them (the screen builds it before the Activity is attached).
 */
public abstract class BillingBase {

    protected final Activity activity;
    protected final Handler handler;
    protected final String appId;
    protected final String appKey;
    protected final String channel;

    protected BillingBase(Activity activity, Handler handler, String appId, String appKey, String channel) {
        this.activity = activity;
        this.handler = handler;
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }
}
