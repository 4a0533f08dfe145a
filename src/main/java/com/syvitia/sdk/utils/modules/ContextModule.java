package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.util.VersionUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK knows of its own make-up: the SDK parts in the app and their versions (the device
 * events report them).
 */
public class ContextModule implements Module {

    private final Map<String, String> sdkMeta = new LinkedHashMap<>();

    public ContextModule() {
        sdkMeta.put("core", VersionUtil.getIGGSDKVersion());
    }

    /**
     * Part name to version, e.g. {"core": "2.14.0"}.
     */
    public Map<String, String> getSdkMeta() {
        return Collections.unmodifiableMap(sdkMeta);
    }

    /////////////////////////////  Module  /////////////////////////////

    @Override
    public void onPreInit(Context context, IGGConfiguration configuration) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
    }

    @Override
    public void onIGGIdChange(String oldIGGId, String newIGGId) {
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
    }
}
