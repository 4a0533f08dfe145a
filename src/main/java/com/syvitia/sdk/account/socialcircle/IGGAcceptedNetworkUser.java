package com.syvitia.sdk.account.socialcircle;

import com.syvitia.util.LogUtils;
import com.syvitia.util.Sex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describes a user associate of the social relationship information.
 */
public class IGGAcceptedNetworkUser {

	/** Log tag. */
	private static final String TAG = "IGGAcceptedNetworkUser";
	/** Nick name and uniqueId of accepted network user. */
	public String nickName, uniqueId;
	/** Extra information has been stored for social contact. */
	public ExtraInfo extraInfo;
	/** Accepted networks of user came from. */
	public IGGAcceptedNetwork acceptedNetwork;
	
	private static String toUnicodeEscape(String str) {
		char[] bytes = str.toCharArray();
		String unicodeBytes = "";

		for (int i = 0; i < bytes.length; i++) {

			String hexB = Integer.toHexString(bytes[i]);

			// Pad to the four hex digits a \\u escape needs
			while (hexB.length() < 4) {
				hexB = "0" + hexB;
			}
			unicodeBytes = unicodeBytes + "\\u" + hexB;
		}
		LogUtils.i(TAG, "unicodeBytes is: " + unicodeBytes);
		return unicodeBytes;
	}
	/**
	 * A user whose uniqueId or nickName is null throws inside the try, is logged and left out of
	 * the array. The other users are still sent.
	 */
	public static String convertArrayToJson(ArrayList<IGGAcceptedNetworkUser> users)
	{
		JSONArray array = new JSONArray();
		if(users!=null && users.size()>=0){
			for(IGGAcceptedNetworkUser user : users){
				try{
					JSONObject obj = new JSONObject();
					// Spaces are stripped from the uid, so "12 34" is sent as "1234".
					obj.put("uid", user.uniqueId.replace(" ", ""));
					obj.put("nickname", toUnicodeEscape(user.nickName));
					JSONObject infoOj =  new JSONObject();
					// A user without extra info still gets an empty "info" object.
					if(user.extraInfo!=null)
						infoOj = user.extraInfo.toJSONObject();
					obj.put("info",infoOj);
					array.put(obj);
				}catch(Exception ex){
					LogUtils.e(TAG, "", ex);
				}
			}
		}
		String s = array.toString();
		// Undo the backslash escaping so the \\u sequences reach the server unescaped
		return s.replace("\\\\", "\\");
	}

	/**
	 * Create an accepted network user.
	 * @param nickName Nick name of social contact.
	 * @param uniqueId Unique Id of social contact.
	 * @return The accepted network user.
	 */
	public static IGGAcceptedNetworkUser mobileContactUser(String nickName, String uniqueId) {

		IGGAcceptedNetworkUser user = new IGGAcceptedNetworkUser();

		user.uniqueId = uniqueId;
		user.nickName = nickName;

		return user;
	}

	public IGGAcceptedNetwork getAcceptedNetwork() {
		return acceptedNetwork;
	}

	public void setAcceptedNetwork(IGGAcceptedNetwork accept) {
		this.acceptedNetwork = accept;
	}
	
	/**
	 * Sets extra information of social contact to -this-.
	 * @param extraInfo Extra information of social contact.
	 */
	public void setExtraInfo(ExtraInfo extraInfo) {

		// Null or empty extra info is rejected and any earlier value is kept.
		if (extraInfo != null && extraInfo.isValid()) {
			this.extraInfo = extraInfo;
		}
		else {
			LogUtils.w(TAG, "extraInfo is invalid!");
		}
	}

	/** Extra information of social contact. */
	public static class ExtraInfo {

		/**
		 * removeKey keeps a key in at most one of these two maps.
		 */
		private Map<String, String> stringValues = new HashMap<String, String>();
		private Map<String, Map<String, String>> nestedValues = new HashMap<String, Map<String, String>>();
		private int version;

		/** The key of version in extra information. */
		private static final String VERSION = "_version";

		/** Used by the reserved version factories only. */
		private ExtraInfo() {
		}

		/**
		 * Instantiates "ExtraInfo" object.
		 * @param version The version of extra information.
		 * @throws Exception If version is less than 3.
		 */
		public ExtraInfo(int version) throws Exception {

			// For example, 3 is accepted and 2 throws.
			if (version >= 3) {
				this.version = version;
			}
			else {
				throw new Exception("At least version value is greater than 2!");
			}
		}

		/**
		 * Removes specified key in -this-.
		 * @param key Key specified to remove.
		 */
		private void removeKey(String key) {

			if (stringValues.containsKey(key)){
				stringValues.remove(key);
			}

			if (nestedValues.containsKey(key)){
				nestedValues.remove(key);
			}
		}

		/**
		 * Transforms specified map to JSON object.
		 * @param map Map specified to convert JSON object.
		 * @return Returns JSON object.
		 */
		private JSONObject mapToJsonObject(Map<String, String> map) {
			
			JSONObject jsonObj = new JSONObject();
			
			// A null or empty map gives an empty JSON object.
			if (map != null && map.size() > 0) {
				for (String key : map.keySet()) {
					
					try {
						jsonObj.put(key, map.get(key));
					} catch (Exception e) {
						LogUtils.e(TAG, "", e);
					}
				}
			}
			
			return jsonObj;
		}
		
		/**
		 * Creates extra information for accepted network user of version 1.
		 * @param firstName First name of the accepted network user.
		 * @param lastName Last name of the accepted network user.
		 * @return Extra information of version 1.
		 */
		public static ExtraInfo reservedVersion1(String firstName, String lastName) {
			
			ExtraInfo extraInfo = new ExtraInfo();
			extraInfo.setVersion(1);
			extraInfo.set("first_name", firstName);
			extraInfo.set("last_name", lastName);
			return extraInfo;
		}

		/**
		 * Creates extra information for accepted network user of version 2.
		 * @param firstName First name of the accepted network user.
		 * @param lastName Last name of the accepted network user.
		 * @param sex Sex of the accepted network user.
		 * @return Extra information of version 2.
		 */
		public static ExtraInfo reservedVersion2(String firstName, String lastName, Sex sex) {
			
			ExtraInfo extraInfo = new ExtraInfo();
			extraInfo.setVersion(2);
			extraInfo.set("first_name", firstName);
			extraInfo.set("last_name", lastName);
			// The ordinal is sent, so reordering the Sex constants changes the value stored. A
			// null sex throws.
			extraInfo.set("sex", "" + sex.ordinal());			
			return extraInfo;
		}
		
		/**
		 * Sets extra information of version.
		 * @param version The version of extra information.
		 */
		private void setVersion(int version) {

			this.version = version;
		}

		/**
		 * Determines whether vaildation of the extra information or not.
		 * @return Returns true if validation of the extra information.
		 */
		public boolean isValid() {

			return stringValues.size() != 0 || nestedValues.size() != 0;
		}

		/**
		 * Sets string value in -this-.
		 * @param key Key of string value.
		 * @param value String value specified to set.
		 */
		public void set(String key, String value) {

			removeKey(key);
			this.stringValues.put(key, value);
		}
		
		/**
		 * Sets nested values in -this-.
		 * @param key Key of nested values.
		 * @param values Nested string values specified to set.
		 */
		public void set(String key, Map<String, String> values) {

			removeKey(key);
			this.nestedValues.put(key, values);
		}

		/**
		 * Transforms -this- extra information to JSON object.
		 * @return Return extra information as JSON object.
		 */
		public JSONObject toJSONObject() {

			JSONObject jsonObj = null;
			JSONObject nestedObj = null;

			// Writes "_version" into stringValues itself. After the first call isValid is true,
			// and any "_version" set by a caller is overwritten.
			stringValues.put(VERSION, "" + version);
			jsonObj = mapToJsonObject(stringValues);
			// Nested maps become child objects under their key. For example "a" -> {"x":"1"} gives
			// "a":{"x":"1"}.
			if (nestedValues != null && nestedValues.size() > 0) {
				for (String key : nestedValues.keySet()) {
					
					nestedObj = mapToJsonObject(nestedValues.get(key));
					try {
						jsonObj.put(key, nestedObj);
					} catch (Exception e) {
						LogUtils.e(TAG, "", e);
					}
				}
			}
			return jsonObj;
		}
	}
}
