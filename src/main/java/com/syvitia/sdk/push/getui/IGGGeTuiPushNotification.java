/*
 * Starts the push SDK for the current user. First it stores the given iggId and the configured
 * game id, where the intent service reads them when a client id arrives. The registration id is
 * not fetched here, so the base class receives an empty string, and the SDK's client id callback
 * does the token registration instead.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.push.IGGBasePushNotification;
import com.syvitia.sdk.push.IGGPushType;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

public class IGGGeTuiPushNotification extends IGGBasePushNotification {
	private static final String TAG = "GeTuiPush";
	/**
	 * Only initializeFromSession sets this flag. The next initGeTuiService consumes it, clearing
	 * the stored registration id once before the SDK starts.
	 */
	private boolean regIdResetPending = false;
	public IGGGeTuiPushNotification(Context context) {
		super(context);
	}

	@Override
	protected String getPushType() {
		return IGGPushType.GETUI.toString();
	}

	@Override
	protected String fetchRegistrationId() {
		return "";
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public void initialize(String iggId) {
		LogUtils.i(TAG, "packagename:" + DeviceUtil.getAppPackageName(context));
		LogUtils.i(TAG, "IGGID:" + iggId);
		super.initialize(iggId);
		initGeTuiService(iggId);
	}
	
	@Override
	public void onUninitialized() {
		
	}	
	
	@Override
	protected void initializeFromSession() {
		regIdResetPending = true;
		initialize(IGGSessionManager.sharedInstance().currentSession().getIGGId());
	}
	
	private void initGeTuiService(String iggId) {
		LogUtils.i(TAG,"initGeTuiService.");
		IGGGeTuiPushStorageService service = new IGGGeTuiPushStorageService(ModulesManager.getContext());
		
		// The iggId is written only when it differs from the stored one, and it must be non-null
		// or this line throws.
		if(!iggId.equals(service.currentIGGId()))
			service.setIGGId(iggId);
		service.setGameId(IGGConfigurationManager.sharedInstance().configuration().getGameId());
		if(regIdResetPending){
			regIdResetPending = false;
			service.setRegId("");
		}
		PushManager.getInstance().initialize(ModulesManager.getContext());
	}
}
