/*
 * Persists the push registration id, iggId and game id. Every instance opens LocalStorage under
 * the same name, getui_push_message.
 */
package com.syvitia.sdk.push.getui;

import android.content.Context;

import com.syvitia.util.LocalStorage;

public class IGGGeTuiPushStorageService {
	public static final String storagePushName = "getui_push_message";
	private LocalStorage storage;
	
	public IGGGeTuiPushStorageService(Context context) {
		storage = new LocalStorage(context, storagePushName);
	}

	public String currentRegId() {
		return storage.readString("regId");
	}

	public synchronized void setRegId(String registrationId) {
		// A null value becomes an empty string, as in setIGGId, while setGameId passes its value
		// through unchanged.
		storage.writeString("regId", registrationId == null ? "" : registrationId);
	}

	public String currentIGGId() {
		return storage.readString("iggId");
	}
	
	public synchronized void setIGGId(String iggId) {
		storage.writeString("iggId", iggId == null ? "" : iggId);
	}

	public String currentGameId() {
		return storage.readString("gameId");
	}
	
	public synchronized void setGameId(String gameId) {
		storage.writeString("gameId", gameId);
	}
}
