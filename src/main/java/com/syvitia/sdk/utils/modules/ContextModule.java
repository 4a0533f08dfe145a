package com.syvitia.sdk.utils.modules;

import com.syvitia.util.VersionUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the SDK knows of its own make-up: the SDK parts in the app and their versions (the device
 * events report them).
 */
public class ContextModule extends BaseModule {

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
}
