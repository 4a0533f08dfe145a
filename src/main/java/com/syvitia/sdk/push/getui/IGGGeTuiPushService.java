/*
 * Extends the push SDK's service to add debug logging. Each overridden lifecycle method calls the
 * superclass and returns its result unchanged. The constructor and onCreate log the same text.
 */
package com.syvitia.sdk.push.getui;

import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.PushService;
import com.syvitia.util.LogUtils;

public class IGGGeTuiPushService extends PushService{ 
	private static final String TAG = "GeTuiPushService";


	public IGGGeTuiPushService() {
		LogUtils.d(TAG, "IGGGeTuiPushService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.d(TAG, "onBind");
		return super.onBind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.d(TAG, "IGGGeTuiPushService");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.d(TAG, "onDestroy");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtils.d(TAG, "onLowMemory");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

}
