/*
 * Holds one friend entry read from a JSON object. parseFromJsonObject reads the friendIggid, info
 * and addTime keys and stores them through the setters, and the getters then return them.
 */
package com.syvitia.sdk.account.friends.model;

import com.syvitia.util.JsonParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To contain friend information
 */
public class IGGFriend implements JsonParse{
	private String friendIGGId;
	private String remarks;
	private long timeToBeFriend;
	public String getFriendIGGId() {
		return friendIGGId;
	}
	public String getRemarks() {
		return remarks;
	}
	public long getTimeToBeFriend() {
		return timeToBeFriend;
	}
	@Override
	public void parseFromJsonObject(JSONObject jsonObj) throws JSONException {
		// optString gives an empty string and optLong gives zero when a key is absent, so missing
		// fields never throw. The remarks come from the info key.
		String friendId = jsonObj.optString("friendIggid");
		String remarks = jsonObj.optString("info");
		long tobefriend = jsonObj.optLong("addTime");
		this.setFriendIGGId(friendId);
		this.setRemarks(remarks);
		this.setTimeToBeFriend(tobefriend);
	}
	public void setFriendIGGId(String iGGId) {
		friendIGGId = iGGId;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public void setTimeToBeFriend(long timeToBeFriend) {
		this.timeToBeFriend = timeToBeFriend;
	}
}
