/*
 * Supplies a guest identity tied to the device. The identifier is read fresh from the data center
 * module's guest device id on every call, and it cannot be set.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

/**
 * 设备游客类型
 */
public class IGGDeviceGuest extends IGGGuest {
	public static final String TAG = "IGGDeviceGuest";

	// Constructor
	public IGGDeviceGuest() { }

	@Override
	public String getIdentifier() throws Exception {
		String identifier = ModulesManager.dataCenterModule().getGuestDeviceId();
		// A null device id throws here, while getReadableIdentifier turns that failure into an
		// empty string.
		if (identifier == null) {
			throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
		}
		else {
			return identifier;
		}
	}

	/**
	 * 获取当前 IGGDeviceGuest 对象的识别码
	 *
	 * @return 当前 IGGDeviceGuest 对象的识别码
	 */
	@Override
	public String getReadableIdentifier() {
		try {
			return this.getIdentifier();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Not supported, it only logs a warning.
	 */
	@Override
	public void setIdentifier(String identifier) throws Exception {
		LogUtils.w(TAG, "setIdentifier is not supported in IGGDeviceGuest");
	}
}
