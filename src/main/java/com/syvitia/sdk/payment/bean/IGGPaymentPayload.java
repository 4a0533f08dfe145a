/*
 * Serializable extra data attached to a payment: a character id, a server id and custom string
 * pairs.
 */
package com.syvitia.sdk.payment.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class IGGPaymentPayload implements Serializable {
    private String characterId;
    private int serverId;
    private Map<String,String> customVaules = new HashMap<>();

    public IGGPaymentPayload(String characterId, int serverId) {
        this.characterId = characterId;
        this.serverId = serverId;
    }

    public String getCharId() {
        return this.characterId;
    }

    public int getServerId() {
        return this.serverId;
    }

    /**
     * Returns the map itself, so changes made through it skip the checks in setValue.
     */
    public Map<String, String> getVaules() {
        return this.customVaules;
    }

    /**
     * Keeps the first value for a key. Empty keys or values, "cha_id", "server_id" and keys
     * already present are ignored, so setting "a"="1" and then "a"="2" keeps "1".
     */
    public void setValue(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !TextUtils.equals("cha_id", key) && !TextUtils.equals("server_id", key) && !this.customVaules.containsKey(key)) {
            this.customVaules.put(key, value);
        }
    }

	@Override
	public String toString() {
		return "IGGPaymentPayload{" +
				"characterId='" + characterId + '\'' +
				", serverId=" + serverId +
				", customVaules=" + customVaules +
				'}';
	}
}
