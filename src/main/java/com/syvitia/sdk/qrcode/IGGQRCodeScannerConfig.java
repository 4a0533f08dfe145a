package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * How the scanner screen looks: the transition it opens with (both animation ids or none), the
 * margin and colour of the viewfinder border, and an optional layout that replaces the built-in
 * operation panel (0 keeps it). Handed to the screen as the "scanner_config" extra.
 */
public class IGGQRCodeScannerConfig implements Serializable {

    public int activityInAnimationResId;
    public int activityOutAnimationResId;
    public int borderMargin;
    public int borderColor;
    public int layoutId;
}
