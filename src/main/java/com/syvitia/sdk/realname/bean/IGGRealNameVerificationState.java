package com.syvitia.sdk.realname.bean;

/**
 * Where a player stands in real-name verification.
 */
public enum IGGRealNameVerificationState {
    /**
     * Nothing submitted yet.
     */
    IGGRealNameVerificationNone,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationAuthorized,
    IGGRealNameVerificationExempted
}
