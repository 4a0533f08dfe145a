package com.syvitia.sdk.bean;

/**
 * Set on the configuration while the app is under compliance review; payments then go to the
 * review wallet.
 */
public class ComplianceReviewConfiguration {
    private final String walletId;

    public ComplianceReviewConfiguration(String walletId) {
        this.walletId = walletId;
    }

    public String getWalletId() {
        return walletId;
    }
}
