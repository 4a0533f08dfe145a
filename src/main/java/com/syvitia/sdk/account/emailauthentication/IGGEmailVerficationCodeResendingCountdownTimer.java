package com.syvitia.sdk.account.emailauthentication;

import android.os.SystemClock;

/**
 * The wait before another verification code may be sent, started when it is made.
 */
public class IGGEmailVerficationCodeResendingCountdownTimer {
    private final long finishAt;

    public IGGEmailVerficationCodeResendingCountdownTimer(long millisInFuture) {
        this.finishAt = SystemClock.elapsedRealtime() + millisInFuture;
    }
}
