package com.garbelix.sdk.utils.common;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that tells a single click from a click that follows the previous one too fast
 * (a double tap on a pay button): the first goes to onSingleClick, the other to onFastClick.
 */
public abstract class OnStickyClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000L;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            onFastClick();
            return;
        }
        lastClickTime = now;
        onSingleClick();
    }

    public abstract void onSingleClick();

    public abstract void onFastClick();
}
