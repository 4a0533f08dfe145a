/*
 * Builds a synthetic guest identity from a validated domain and subject. The constructor checks
 * both formats. The readable form joins domain, subject, guest device id and the current time. The
 * identifier is the lower-case MD5 of that string, computed on the first request and then kept in
 * the inherited field.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.MD5;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IGGFakeGuest extends IGGGuest {
	public static final String TAG = "IGGFakeGuest";
	protected String subject;
	protected String domain;

	// Constructor
	public IGGFakeGuest(String domain, String subject) throws Exception {
		// The domain is checked first, so a bad domain throws before the subject is looked at.
		this.setDomain(domain);
		this.setSubject(subject);
	}

	// Public Functions
	public static IGGFakeGuest quickCreate(String domain, String subject) throws Exception {

		return new IGGFakeGuest(domain, subject);
	}

	/**
	 * 获取当前 IGGFakeGuest 对象的 Domain
	 *
	 * @return 当前 IGGFakeGuest 对象的 Domain
	 */
	public String getDomain() {
		return domain;
	}

	@Override
	public String getIdentifier() throws Exception {
		// Because the readable form contains the current time, only the first call decides the
		// hash. Later calls reuse it, and setIdentifier here cannot replace it.
		if (identifier == null) {
			// The identifier is the lower-case MD5 of the readable identifier, computed once
			String readableIdentifier = this.getReadableIdentifier();
			if(readableIdentifier == null) {
				throw new Exception("IGGSDK.sharedInstance().getDeviceRegisterId() return NULL");
			}
			LogUtils.i(TAG, "Source of identifier is: " + readableIdentifier);
			identifier = (new MD5()).getMD5ofStr(readableIdentifier).toLowerCase(Locale.US);
		}
		return identifier;
	}

	/**
	 * 获取当前 IGGFakeGuest 对象的识别码 (未加密)
	 *
	 * @return 当前IGGFakeGuest对象的识别码 (未加密)
	 */
	@Override
	public String getReadableIdentifier() {
		String deviceId = ModulesManager.dataCenterModule().getGuestDeviceId();
		// Example: domain ab.game, subject user-1, device id d1 at time 1000 gives
		// ab.game.user-1.d1.1000. Each call yields a new string as the milliseconds change.
		return String.format("%s.%s.%s.%s", domain, subject, deviceId, System.currentTimeMillis());
	}

	public String getSubject() {
		return subject;
	}

	public void setDomain(String domain) throws Exception {
		// The anchors make find match the whole string: 2 to 5 letters, a dot, then letters,
		// digits or hyphens in any case. So ab.my-game passes and abcdef.x throws.
		Pattern pattern = Pattern.compile("^[a-z]{2,5}\\.[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(domain);
		if(matcher.find()) {
			this.domain = domain;
		}
		else {
			throw new Exception("Invalid domain with wrong format");
		}
	}

	/**
	 * Not supported, it only logs a warning.
	 */
	@Override
	public void setIdentifier(String identifier) throws Exception {
		LogUtils.w(TAG, "setIdentifier is not supported in IGGFreshFakeGuest");
	}

	public void setSubject(String subject) throws Exception {
		// The same whole-string rule without a prefix: one or more letters, digits or hyphens. An
		// empty or dotted subject throws.
		Pattern pattern = Pattern.compile("^[a-z0-9\\-]+$", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(subject);
		if(matcher.find()) {
			this.subject = subject;
		}
		else {
			throw new Exception("Invalid subject with wrong format");
		}
	}
}
