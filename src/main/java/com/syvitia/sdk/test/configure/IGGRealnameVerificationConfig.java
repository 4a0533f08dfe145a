/*
 * Holds one process-wide set of real-name verification settings: two enable flags, a float limit,
 * a verification state and a minor flag. Callers reach it only through sharedInstance and then
 * read or write each value through plain accessors, which do no validation. Until a setter runs,
 * flags read false, the limit 0.0 and the state null.
 */
package com.syvitia.sdk.test.configure;

import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;

public class IGGRealnameVerificationConfig {
	private static final String TAG = "IGGRealnameVerificationConfig";
	/**
	 * Instance (this class is singleton)
	 */
	private static IGGRealnameVerificationConfig instance;

	/**
	 * Enable real-name verification
	 */
	private boolean isEnableRealnameVerification;
	/**
	 * Amount limit
	 */
	private float amoutOfLimit;
	/**
	 * Enable anti-addiction
	 */
	private boolean isEnableAntiAddiction;
	//Real-name Verification state
	private IGGRealNameVerificationState state;
	private boolean isMinor;

	/**
	 * Gets the instance of this class with lazy initialization
	 *
	 * @return the IGGRealnameVerificationConfig instance
	 */
	public synchronized static IGGRealnameVerificationConfig sharedInstance() {
		// The check and creation sit under the class lock, so concurrent first calls still produce
		// one instance.
		if (instance == null) {
			instance = new IGGRealnameVerificationConfig();
		}
		return instance;
	}

	/**
	 * Private so that sharedInstance is the only way to obtain the object.
	 */
	private IGGRealnameVerificationConfig() {
	}

	public boolean isEnableRealnameVerification() {
		return isEnableRealnameVerification;
	}

	public void setEnableRealnameVerification(boolean isEnableRealnameVerification) {
		this.isEnableRealnameVerification = isEnableRealnameVerification;
	}

	public float getAmoutOfLimit() {
		return amoutOfLimit;
	}

	public void setAmoutOfLimit(float amoutOfLimit) {
		this.amoutOfLimit = amoutOfLimit;
	}

	public boolean isEnableAntiAddiction() {
		return isEnableAntiAddiction;
	}

	public void setEnableAntiAddiction(boolean isEnableAntiAddiction) {
		this.isEnableAntiAddiction = isEnableAntiAddiction;
	}

	/**
	 * Returns null until setState has been called.
	 */
	public IGGRealNameVerificationState getState() {
		return state;
	}

	public void setState(IGGRealNameVerificationState state) {
		this.state = state;
	}

	/**
	 * Starts false, and changes only through setMinor.
	 */
	public boolean isMinor() {
		return isMinor;
	}

	public void setMinor(boolean isMinor) {
		this.isMinor = isMinor;
	}
}
