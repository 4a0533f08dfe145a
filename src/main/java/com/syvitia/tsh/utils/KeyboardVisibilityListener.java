package com.syvitia.tsh.utils;

/**
 * Told when the soft keyboard shows or hides, with the height of the root view and of the
 * keyboard in pixels.
 */
public interface KeyboardVisibilityListener {

    void onVisibilityChanged(boolean keyboardVisible, int rootViewHeight, int imeHeight);
}
