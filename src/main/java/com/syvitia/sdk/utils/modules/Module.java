package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGConfiguration;

/**
 * A part of the SDK that ModulesManager drives through the SDK's life: onPreInit runs on the
 * caller's thread during initialize, onAsyncInit on the background task, onInitFinish once the
 * primary app config has been handled.
 */
public interface Module {

    void onPreInit(Context context, IGGConfiguration configuration);

    void onAsyncInit();

    void onInitFinish();

    void onDestroy();

    void onGameIdChange(String oldGameId, String newGameId);

    void onIGGIdChange(String oldIGGId, String newIGGId);

    void onSessionIdChange(String oldSessionId, String newSessionId);
}
