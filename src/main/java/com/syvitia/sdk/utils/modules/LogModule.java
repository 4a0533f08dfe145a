/*
 * Keeps the profiling switches in step with the primary app config. onPreInit registers this
 * module as an observer under the primary app config notification name. From then on, each
 * LoadedPrimaryAppConfigEvent makes onNotification rebuild or clear the profiling. onDestroy
 * removes the observer under the same name, so onPreInit must run first for any update to arrive.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's own logging switches, from the "profiling" part of the primary app config's metadata:
 * {"profiling": {"remote_api": {"open": true, "codes": [500, 502]}}} makes EventCollectionLogInterceptor
 * report failed requests and the answers with those HTTP codes as "sdk.api.failed" events.
 * getProfiling() is null while the last config has no such part.
 */
public class LogModule extends BaseModule implements IGGNotificationCenter.Observer {

    private static final String TAG = "LogModule";
    private static final String PRIMARY_APP_CONFIG = "primary_app_config_notification";

    /**
     * Replaced whole on each config event and never changed in place. Being volatile, a reader on
     * another thread sees the latest one.
     */
    private volatile Profiling profiling;

    public Profiling getProfiling() {
        return profiling;
    }

    @Override
    public void onNotification(IGGNotification notification) {
        // Other notifications leave the current profiling as it is.
        if (!(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
            return;
        }
        String metaData = ((LoadedPrimaryAppConfigEvent) notification.getObject()).getPrimaryAppConfig().getMetaData();
        if (TextUtils.isEmpty(metaData)) {
            // A config without metadata clears the switches.
            profiling = null;
            return;
        }
        try {
            JSONObject json = new JSONObject(metaData).optJSONObject("profiling");
            profiling = json == null ? null : new Profiling(json);
        } catch (Exception e) {
            // When the metadata is not valid JSON, the previous profiling stays, because the
            // assignment is never reached.
            LogUtils.e(TAG, "profiling config not read", e);
        }
    }

    public static class Profiling {
        private final RemoteApi remoteApi;

        Profiling(JSONObject json) {
            JSONObject remote = json.optJSONObject("remote_api");
            // With no "remote_api" object, getRemoteApi returns null, so callers must check for
            // it.
            remoteApi = remote == null ? null : new RemoteApi(remote);
        }

        public RemoteApi getRemoteApi() {
            return remoteApi;
        }
    }

    public static class RemoteApi {
        private final boolean open;
        private final Set<Integer> codes = new HashSet<>();

        RemoteApi(JSONObject json) {
            // A missing or non-boolean "open" reads as false.
            open = json.optBoolean("open");
            JSONArray array = json.optJSONArray("codes");
            for (int i = 0; array != null && i < array.length(); i++) {
                // optInt turns an entry that cannot be read as a number into 0, so [500, "x"]
                // gives the codes {500, 0}.
                codes.add(array.optInt(i));
            }
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * Whether an answer with this HTTP code is reported.
         */
        public boolean isValidResponseCode(int code) {
            // Checks membership only. Whether reporting is open is checked separately through
            // isOpen.
            return codes.contains(code);
        }
    }

    /////////////////////////////  Module  /////////////////////////////

    @Override
    public void onPreInit(Context context, IGGConfiguration configuration) {
        ModulesManager.notificationCenter().addObserver(PRIMARY_APP_CONFIG, this);
    }

    @Override
    public void onDestroy() {
        ModulesManager.notificationCenter().removeObserver(PRIMARY_APP_CONFIG, this);
    }
}
