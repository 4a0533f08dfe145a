/*
 * Collects configuration values through chainable setters and then writes them into an existing
 * IGGConfiguration. The builder keeps its own copy of each setting, with the same defaults as
 * IGGConfiguration: family IGG, flags false, page size 100, no compliance review and null centers.
 * Nothing reaches a configuration until build is called. build then overwrites the target's fields
 * one by one through its setters. build does not reset the builder's state, so one builder can
 * fill several configuration objects.
 */
package com.syvitia.sdk;

import android.app.Activity;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;

@Deprecated
public class IGGConfigurationBuilder {

    private String appId;
    private String gameId;
    private String secretKey;
    private String paymentKey;
    /**
     * Same default as IGGConfiguration. Passing null through setFamily makes build write null into
     * the configuration's family.
     */
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;
    private IGGSDKConstant.IGGIDC dataCenter;
    private IGGSDKConstant.IGGIDC regionalCenter;
    private boolean chinaMainland;
    private boolean switchHttps;
    private boolean UMSTransportSecurityEnabled = false;
    private boolean useExternalStorage;
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
    /**
     * Stored under the name delegate but read and written through getGameDelegate and
     * setGameDelegate. build forwards it to IGGConfiguration.setGameDelegate.
     */
    private IGGGameDelegate delegate;
    private Activity mainActivity;
    private String enhancedSecretKey;

    private boolean isOAIDEnabled = false;
    private int iapItemsPageSize = 100;

    /**
     * Writes sixteen values into config, overwriting whatever it held. Every value is passed even
     * if it was never set here, so a builder with no secret key writes null over an existing key
     * in config. The target must already exist; a null config throws NullPointerException at the
     * first setter. Object-valued settings such as the delegate, the Activity and the compliance
     * review object are passed by reference, so the configuration and the builder then share them.
     */
    public void build(IGGConfiguration config) {


        config.setAppId(this.getAppId());
        config.setGameId(this.getGameId());
        config.setSecretKey(this.getSecretKey());
        config.setPaymentKey(this.getPaymentKey());
        config.setDataCenter(this.getDataCenter());
        config.setRegionalCenter(this.getRegionalCenter());
        config.setFamily(this.getFamily());
        config.setSwitchHttps(this.isSwitchHttps());
        config.setUMSTransportSecurityEnabled(this.isUMSTransportSecurityEnabled());
        config.setEnhancedSecretKey(this.getEnhancedSecretKey());
        config.setChinaMainland(this.isChinaMainland());
        config.setIsOAIDEnabled(this.isOAIDEnabled());
        config.setComplianceReviewConfiguration(this.getComplianceReviewConfiguration());
        config.setGameDelegate(this.getGameDelegate());
        config.setIapItemsPageSize(this.getIapItemsPageSize());

        config.setMainActivity(this.getMainActivity());
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Every setter except setIapItemsPageSize returns this, so calls can be chained, e.g. new
     * IGGConfigurationBuilder().setGameId(id).setSecretKey(key).build(config).
     */
    public IGGConfigurationBuilder setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    public IGGConfigurationBuilder setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public IGGConfigurationBuilder setSecretKey(String secretKey) {
        this.secretKey = secretKey;
        return this;
    }

    public String getPaymentKey() {
        return paymentKey;
    }

    public IGGConfigurationBuilder setPaymentKey(String paymentKey) {
        this.paymentKey = paymentKey;
        return this;
    }

    public IGGSDKConstant.IGGFamily getFamily() {
        return family;
    }

    public IGGConfigurationBuilder setFamily(IGGSDKConstant.IGGFamily family) {
        this.family = family;
        return this;
    }

    public IGGSDKConstant.IGGIDC getDataCenter() {
        return dataCenter;
    }

    public IGGConfigurationBuilder setDataCenter(IGGSDKConstant.IGGIDC dataCenter) {
        this.dataCenter = dataCenter;
        return this;
    }

    public IGGSDKConstant.IGGIDC getRegionalCenter() {
        return regionalCenter;
    }

    public IGGConfigurationBuilder setRegionalCenter(IGGSDKConstant.IGGIDC regionalCenter) {
        this.regionalCenter = regionalCenter;
        return this;
    }

    public boolean isSwitchHttps() {
        return switchHttps;
    }

    public IGGConfigurationBuilder setSwitchHttps(boolean switchHttps) {
        this.switchHttps = switchHttps;
        return this;
    }

    public boolean isUMSTransportSecurityEnabled() {
        return UMSTransportSecurityEnabled;
    }

    public IGGConfigurationBuilder setUMSTransportSecurityEnabled(boolean UMSTransportSecurityEnabled) {
        this.UMSTransportSecurityEnabled = UMSTransportSecurityEnabled;
        return this;
    }

    public boolean isUseExternalStorage() {
        return useExternalStorage;
    }

    public IGGConfigurationBuilder setUseExternalStorage(boolean useExternalStorage) {
        this.useExternalStorage = useExternalStorage;
        return this;
    }

    public String getEnhancedSecretKey() {
        return enhancedSecretKey;
    }

    public IGGConfigurationBuilder setEnhancedSecretKey(String enhancedSecretKey) {
        this.enhancedSecretKey = enhancedSecretKey;
        return this;
    }

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public IGGConfigurationBuilder setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
        return this;
    }

    public boolean isOAIDEnabled() {
        return isOAIDEnabled;
    }

    public IGGConfigurationBuilder setIsOAIDEnabled(boolean isOAIDEnabled) {
        this.isOAIDEnabled = isOAIDEnabled;
        return this;
    }

    public IGGGameDelegate getGameDelegate() {
        return delegate;
    }

    public IGGConfigurationBuilder setGameDelegate(IGGGameDelegate delegate) {
        this.delegate = delegate;
        return this;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public IGGConfigurationBuilder setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
        return this;
    }

    public int getIapItemsPageSize() {
        return iapItemsPageSize;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a chain and must be called
     * as its own statement. Any int is stored, and build copies it unchanged.
     */
    public void setIapItemsPageSize(int iapItemsPageSize) {
        this.iapItemsPageSize = iapItemsPageSize;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public IGGConfigurationBuilder setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
        return this;
    }
}
