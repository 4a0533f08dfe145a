/*
 * Gathers the values a game supplies at startup and turns them into a fresh IGGConfiguration. The
 * constructor takes the Application, main Activity, game id, secret key, payment key and game
 * delegate. Every other setting starts from a default here and can be changed through setters
 * before createConfiguration is called. createConfiguration then copies fourteen of the held
 * values into a new configuration object, leaving the application and push type on the provider.
 * toString gives a readable dump that shows the secret key only as its length.
 */
package com.syvitia.sdk;

import android.app.Activity;
import android.app.Application;

import com.syvitia.sdk.bean.ComplianceReviewConfiguration;
import com.syvitia.sdk.push.IGGPushType;

public class IGGConfigurationProvider {
    @Deprecated
    private String appId;
    private IGGSDKConstant.IGGFamily family = IGGSDKConstant.IGGFamily.IGG;
    @Deprecated
    private IGGSDKConstant.IGGIDC dataCenter = IGGSDKConstant.IGGIDC.SND;
    @Deprecated
    private IGGSDKConstant.IGGIDC regionalCenter = IGGSDKConstant.IGGIDC.SND;
    @Deprecated
    private boolean switchHttps = false;
    private boolean chinaMainland = false;
    private ComplianceReviewConfiguration complianceReviewConfiguration = null;
    private Application application;
    private String gameId;
    private String secretKey;
    private String paymentKey;
    private IGGGameDelegate gameDelegate;
    /**
     * Defaults to FCM. createConfiguration does not pass this on, so it is read only through
     * getPushType.
     */
    private IGGPushType pushType = IGGPushType.FCM;
    private boolean oaidEnabled = false;
    private int iapItemsPageSize = 100;
    private Activity mainActivity;

    /**
     * Stores the arguments as given, without null checks. A null gameId or key simply reaches the
     * configuration as null.
     */
    public IGGConfigurationProvider(Application application, Activity mainActivity, String gameId, String secretKey, String paymentKey, IGGGameDelegate gameDelegate) {
        this.application = application;
        this.mainActivity = mainActivity;
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.paymentKey = paymentKey;
        this.gameDelegate = gameDelegate;
    }


    /**
     * Builds a new IGGConfiguration on each call, so later provider changes do not affect
     * configurations already returned. The delegate, Activity and compliance review object are
     * still shared by reference. The UMS transport flag and enhanced secret key have no value
     * here, so they keep IGGConfiguration's own defaults of false and null. With no setters
     * called, the result has family IGG, both centers SND, chinaMainland and switchHttps false,
     * OAID off, page size 100 and inComplianceReview() false.
     */
    public IGGConfiguration createConfiguration() {
        IGGConfiguration configuration = new IGGConfiguration();
        // appId has no default and no constructor argument, so it is null unless setAppId was
        // called. IGGConfigurationManager.onPreInit overwrites it with the package name on any
        // configuration it receives.
        configuration.setAppId(this.getAppId());
        configuration.setFamily(this.getFamily());
        configuration.setPaymentKey(this.getPaymentKey());
        configuration.setGameId(this.getGameId());
        configuration.setSecretKey(this.getSecretKey());
        configuration.setRegionalCenter(this.getRegionalCenter());
        configuration.setDataCenter(this.getDataCenter());
        configuration.setChinaMainland(this.isChinaMainland());
        configuration.setSwitchHttps(this.isSwitchHttps());
        configuration.setComplianceReviewConfiguration(this.getComplianceReviewConfiguration());
        configuration.setGameDelegate(this.getGameDelegate());
        configuration.setIsOAIDEnabled(this.isOAIDEnabled());
        configuration.setMainActivity(this.getMainActivity());
        configuration.setIapItemsPageSize(this.getIapItemsPageSize());
        return configuration;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public boolean isChinaMainland() {
        return chinaMainland;
    }

    public void setChinaMainland(boolean chinaMainland) {
        this.chinaMainland = chinaMainland;
    }

    public ComplianceReviewConfiguration getComplianceReviewConfiguration() {
        return complianceReviewConfiguration;
    }

    public void setComplianceReviewConfiguration(ComplianceReviewConfiguration complianceReviewConfiguration) {
        this.complianceReviewConfiguration = complianceReviewConfiguration;
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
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

    public IGGGameDelegate getGameDelegate() {
        return gameDelegate;
    }

    public void setGameDelegate(IGGGameDelegate gameDelegate) {
        this.gameDelegate = gameDelegate;
    }

    public IGGPushType getPushType() {
        return pushType;
    }

    public void setPushType(IGGPushType pushType) {
        this.pushType = pushType;
    }

    public boolean isOAIDEnabled() {
        return oaidEnabled;
    }

    /**
     * Takes the flag as b and stores it in oaidEnabled, which isOAIDEnabled and toString read.
     */
    public void setIsOAIDEnabled(boolean b) {
        this.oaidEnabled = b;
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

    @Override
    public String toString() {
        // Prints the secret key as its length, e.g. a 32-character key appears as secretKey='32'
        // and a null key as secretKey='null'. The other fields go through plain string
        // concatenation, so null ones print as null.
        return "IGGConfigurationProvider{" +
                "appId='" + appId + '\'' +
                ", family=" + family +
                ", dataCenter=" + dataCenter +
                ", regionalCenter=" + regionalCenter +
                ", switchHttps=" + switchHttps +
                ", chinaMainland=" + chinaMainland +
                ", complianceReviewConfiguration=" + complianceReviewConfiguration +
                ", application=" + application +
                ", gameId='" + gameId + '\'' +
                ", secretKey='" + (secretKey == null ? "null" : secretKey.length()) + '\'' +
                ", paymentKey='" + paymentKey + '\'' +
                ", gameDelegate=" + gameDelegate +
                ", pushType=" + pushType +
                ", isOAIDEnabled=" + oaidEnabled +
                ", iapItemsPageSize=" + iapItemsPageSize +
                ", mainActivity=" + mainActivity +
                '}';
    }
}
