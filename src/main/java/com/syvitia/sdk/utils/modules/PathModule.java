package com.syvitia.sdk.utils.modules;

import android.content.Context;

import java.io.File;

/**
 * The SDK's own directories on the device.
 */
public class PathModule {

    private final Context context;

    public PathModule(Context context) {
        this.context = context;
    }

    /**
     * The directory for short-lived files (e.g. QR code images), made when missing.
     */
    public String getLoopCleanDir() {
        File dir = new File(context.getCacheDir(), "loop_clean");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The directory of the agreement signing responses, ending with the separator (file names are
     * appended to it).
     */
    public String getAgreementSigningResponseCachePath() {
        File dir = new File(context.getFilesDir(), "agreementsigning");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
