package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.IGGConfiguration;

/**
 * A module that does nothing at any stage of the SDK's life; a module overrides the stages it acts
 * on.
 */
public abstract class BaseModule implements Module {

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
