/*
 * Holds one incoming friend request parsed from JSON. parseFromJsonObject maps friendIggid, msg
 * and addTime onto the requester id, the extra info and the add time, storing them through the
 * setters.
 */
package com.syvitia.sdk.account.friends.model;

import com.syvitia.util.JsonParse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * To contain information of friend request.
 */
public class IGGFriendRequest implements JsonParse{
	private long addTime;
	private String extraInfo;
	private String requestIGGId;
	public long getAddTime() {
		return addTime;
	}
	public String getExtraInfo() {
		return extraInfo;
	}
	public String getRequestIGGId() {
		return requestIGGId;
	}
	@Override
	public void parseFromJsonObject(JSONObject data) throws JSONException {
		String requestIGGId = data.optString("friendIggid");
		// The extra info comes from the msg key, not from info as in the friend entry. Absent keys
		// give an empty string or zero rather than an exception.
		String extraInfo = data.optString("msg");
		long addTime = data.optLong("addTime");
		this.setRequestIGGId(requestIGGId);
		this.setExtraInfo(extraInfo);
		this.setAddTime(addTime);
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
	public void setRequestIGGId(String requestIGGId) {
		this.requestIGGId = requestIGGId;
	}

}
