/*
 * Keeps the single shared IGGConfiguration for the process and serves it through a lazily created
 * singleton module. onPreInit swaps in the configuration passed at startup and stamps the app's
 * package name into its appId. The other Module callbacks do nothing.
 */
package com.syvitia.sdk;

import android.content.Context;

import com.syvitia.sdk.utils.modules.Module;
import com.syvitia.util.LogUtils;

public class IGGConfigurationManager implements Module {

    private static final String TAG = "IGGConfigurationManager";
    private IGGConfiguration configuration = new IGGConfiguration();
    private static IGGConfigurationManager sInstance;

    private IGGConfigurationManager() {

    }

    /**
     * Synchronized on the class so that concurrent first calls create only one instance.
     */
    public synchronized static IGGConfigurationManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new IGGConfigurationManager();
        }
        return sInstance;
    }

    /**
     * Returns the stored object itself, not a copy, so setters called on the result change the
     * configuration that every caller sees.
     */
    public synchronized IGGConfiguration configuration() {
        return this.configuration;
    }

    @Override
    public void onPreInit(Context context, IGGConfiguration configuration) {
        LogUtils.d(TAG, "onPreInit");
        // Keeps the caller's object rather than a copy, so the setAppId below also changes the
        // instance the caller still holds. Any appId set earlier is replaced by the package name.
        this.configuration = configuration;
        this.configuration.setAppId(context.getPackageName());
    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onIGGIdChange(String oldIggId, String newIggId) {

    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {

    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {

    }

    @Override
    public void onInitFinish() {

    }

    public synchronized void setConfiguration(IGGConfiguration configuration) {
        this.configuration = configuration;
    }

}
