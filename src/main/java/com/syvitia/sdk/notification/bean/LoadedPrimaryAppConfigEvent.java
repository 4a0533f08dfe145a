package com.syvitia.sdk.notification.bean;

import com.syvitia.sdk.bean.IGGPrimaryAppConfig;

/**
 * The object of the "primary_app_config_notification": the primary app config just loaded.
 */
public class LoadedPrimaryAppConfigEvent {

    private IGGPrimaryAppConfig primaryAppConfig;

    public LoadedPrimaryAppConfigEvent(IGGPrimaryAppConfig primaryAppConfig) {
        this.primaryAppConfig = primaryAppConfig;
    }

    public IGGPrimaryAppConfig getPrimaryAppConfig() {
        return primaryAppConfig;
    }
}
