package com.syvitia.tsh.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches an activity's window for the soft keyboard: after each layout the visible frame is
 * compared with the root view; a gap of more than 15% of its height is taken to be the keyboard.
 * The listener hears each change (not every layout). One activity at a time.
 */
public class KeyboardStatusDetector implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private KeyboardVisibilityListener visibilityListener;
    private View rootView;
    private Boolean keyboardVisible;

    public void setVisibilityListener(KeyboardVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    /**
     * Watches this activity from now on; a second call for the same activity changes nothing.
     */
    public void registerActivity(Activity activity) {
        View view = activity.getWindow().getDecorView().getRootView();
        if (view == rootView) {
            return;
        }
        destory();
        rootView = view;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Stops watching.
     */
    public void destory() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            rootView = null;
        }
        keyboardVisible = null;
    }

    @Override
    public void onGlobalLayout() {
        if (rootView == null) {
            return;
        }
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int rootViewHeight = rootView.getHeight();
        int imeHeight = Math.max(0, rootViewHeight - visible.bottom);
        boolean shown = imeHeight > rootViewHeight * KEYBOARD_MIN_RATIO;
        if (keyboardVisible != null && keyboardVisible == shown) {
            return;
        }
        keyboardVisible = shown;
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(shown, rootViewHeight, imeHeight);
        }
    }
}
