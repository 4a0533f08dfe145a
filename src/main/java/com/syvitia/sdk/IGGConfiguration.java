/*
 * Holds one set of settings: identifiers, keys, family and center choices, feature flags, the game
 * delegate and the main Activity. Each value sits in a private field behind a plain getter and
 * setter that store the argument unchanged, with no validation or copying. copyFrom moves every
 * field of another instance over through those setters. inComplianceReview derives a flag from
 * whether a compliance review object is present. IGGConfigurationManager keeps one instance as the
 * shared configuration and overwrites its appId during onPreInit.
 */
package com.syvitia.sdk;

import android.app.Activity;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;

public class IGGConfiguration {

    @Deprecated
    private String appId;
    private String gameId;
    private String secretKey;
    private String paymentKey;
    /**
     * Defaults to IGG. setFamily accepts any value, null included, so this default lasts only
     * until a setter or copyFrom replaces it.
     */
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;
    @Deprecated
    private IGGSDKConstant.IGGIDC dataCenter;
    @Deprecated
    private IGGSDKConstant.IGGIDC regionalCenter;
    private boolean chinaMainland;
    @Deprecated
    private boolean switchHttps;
    @Deprecated
    private boolean UMSTransportSecurityEnabled = false;
    /**
     * Null means no compliance review. inComplianceReview reports true once any non-null object is
     * set, whatever that object contains.
     */
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
    private IGGGameDelegate gameDelegate;
    /**
     * Starts at 100. setIapItemsPageSize stores any int, including zero and negatives, without a
     * range check.
     */
    private int iapItemsPageSize = 100;

    private boolean isOAIDEnabled = false;
    private Activity mainActivity;

    @Deprecated
    private String enhancedSecretKey;

    /**
     * Copies all sixteen fields from config into this instance. The order does not matter because
     * each setter writes only its own field. Strings and enums are immutable, but the compliance
     * review object, game delegate and Activity are shared by reference, so afterwards both
     * instances point at the same objects. A null config throws NullPointerException at the first
     * getter call. Null values in config overwrite values here; for example, a source with a null
     * secretKey clears this instance's key.
     */
    public void copyFrom(IGGConfiguration config) {
        this.setAppId(config.getAppId());
        this.setGameId(config.getGameId());
        this.setSecretKey(config.getSecretKey());
        this.setPaymentKey(config.getPaymentKey());
        this.setDataCenter(config.getDataCenter());
        this.setRegionalCenter(config.getRegionalCenter());
        this.setFamily(config.getFamily());
        this.setSwitchHttps(config.isSwitchHttps());
        this.setUMSTransportSecurityEnabled(config.isUMSTransportSecurityEnabled());
        this.setEnhancedSecretKey(config.getEnhancedSecretKey());
        this.setChinaMainland(config.isChinaMainland());
        this.setIsOAIDEnabled(config.isOAIDEnabled());
        this.setComplianceReviewConfiguration(config.getComplianceReviewConfiguration());
        this.setGameDelegate(config.getGameDelegate());
        this.setIapItemsPageSize(config.getIapItemsPageSize());

        this.setMainActivity(config.getMainActivity());
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public void setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public void setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public void setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public void setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public void setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public void setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public void setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public boolean isOAIDEnabled() {
        return isOAIDEnabled;
    }

    public void setIsOAIDEnabled(boolean isOAIDEnabled) {
        this.isOAIDEnabled = isOAIDEnabled;
    }

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    /**
     * Returns true only when a ComplianceReviewConfiguration is set. Calling
     * setComplianceReviewConfiguration(null) turns the flag back off.
     */
    public boolean inComplianceReview() {
        return complianceReviewConfiguration != null;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

}
