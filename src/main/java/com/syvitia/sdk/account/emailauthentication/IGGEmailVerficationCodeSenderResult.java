/*
 * Holds the resend countdown in seconds and turns it into a resending timer.
 */
package com.syvitia.sdk.account.emailauthentication;

public class IGGEmailVerficationCodeSenderResult {
	private int countdown;
	
	public IGGEmailVerficationCodeSenderResult(){}

	public int getCountdown() {
		return countdown;
	}
	
	public IGGEmailVerficationCodeResendingCountdownTimer getCountdownTimer() {
		// Converts seconds to milliseconds: 60 becomes 60000.
		return new IGGEmailVerficationCodeResendingCountdownTimer(countdown *1000);
	}

	public void setCountdown(int countdown) {
		this.countdown = countdown;
	}
}
