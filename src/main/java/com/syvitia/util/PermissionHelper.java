/*
 * Runs a two-stage runtime-permission request for one Activity. requestPermissions finds which of
 * the given permissions are missing and shows a non-cancelable explanation dialog built from
 * DialogConfig; its positive button asks the system using REQUEST_CODE. The Activity must forward
 * its onRequestPermissionsResult here. That method sorts the answers into refused and
 * refused-for-good lists and reports them through OnCallback, showing a settings dialog first when
 * the system will no longer prompt for some of them.
 */
package com.syvitia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions with the screen's own wording: first a dialog that says
 * why, then the system request. Permissions refused for good ("don't ask again") get a second
 * dialog that tells the player to grant them in the settings. The screen forwards its
 * onRequestPermissionsResult here.
 */
public class PermissionHelper {
    private static final String TAG = "PermissionHelper";
    /**
     * onRequestPermissionsResult ignores results with any other code, so the Activity can forward
     * every result without filtering it.
     */
    private static final int REQUEST_CODE = 0x1E6;

    public interface OnCallback {
        void onAllGrand();

        void onAndroidSDKUnderM();

        void onDeny(List<String> deniedPermissions);

        void onPermissionsSettingsTipDialog(List<String> permissions);
    }

    /**
     * Holds the texts of the two dialogs. Fields left unset stay null and are passed to the dialog
     * builder as they are.
     */
    public static class DialogConfig {
        private String requestDialogTitle;
        private String requestDialogMessage;
        private String requestDialogPositiveBtnText;
        private String requestDialogNegativeBtnText;
        private String settingDialogTitle;
        private String settingDialogMessage;
        private String settingPositiveBtnText;

        public void setRequestDialogTitle(String requestDialogTitle) {
            this.requestDialogTitle = requestDialogTitle;
        }

        public void setRequestDialogMessage(String requestDialogMessage) {
            this.requestDialogMessage = requestDialogMessage;
        }

        public void setRequestDialogPositiveBtnText(String requestDialogPositiveBtnText) {
            this.requestDialogPositiveBtnText = requestDialogPositiveBtnText;
        }

        public void setRequestDialogNegativeBtnText(String requestDialogNegativeBtnText) {
            this.requestDialogNegativeBtnText = requestDialogNegativeBtnText;
        }

        public void setSettingDialogTitle(String settingDialogTitle) {
            this.settingDialogTitle = settingDialogTitle;
        }

        public void setSettingDialogMessage(String settingDialogMessage) {
            this.settingDialogMessage = settingDialogMessage;
        }

        public void setSettingPositiveBtnText(String settingPositiveBtnText) {
            this.settingPositiveBtnText = settingPositiveBtnText;
        }
    }

    private final Activity activity;
    private final String[] permissions;
    private final OnCallback callback;
    private final DialogConfig dialogConfig;

    public PermissionHelper(Activity activity, String[] permissions, OnCallback callback, DialogConfig dialogConfig) {
        this.activity = activity;
        this.permissions = permissions;
        this.callback = callback;
        this.dialogConfig = dialogConfig;
    }

    /**
     * True when any of the permissions is not granted yet.
     */
    public boolean lacksPermissions() {
        return !missingPermissions().isEmpty();
    }

    /**
     * Below Android 6 permissions are granted at install: onAndroidSDKUnderM. When all are held:
     * onAllGrand. Otherwise the request dialog; its positive button asks the system, its negative
     * button ends with onDeny.
     */
    public void requestPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onAndroidSDKUnderM();
            return;
        }
        // The list is computed once and captured by both buttons. The system request and onDeny
        // therefore cover only the permissions missing at this moment, not ones already held.
        final List<String> missing = missingPermissions();
        if (missing.isEmpty()) {
            callback.onAllGrand();
            return;
        }
        // setCancelable(false) keeps the back key and outside taps from dismissing the dialog, so
        // the flow leaves it only through one of the two buttons.
        new AlertDialog.Builder(activity)
                .setTitle(dialogConfig.requestDialogTitle)
                .setMessage(dialogConfig.requestDialogMessage)
                .setCancelable(false)
                .setPositiveButton(dialogConfig.requestDialogPositiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Activity.requestPermissions exists from Android 6 on, which the SDK_INT
                        // check above ensures. The answer arrives in the Activity's
                        // onRequestPermissionsResult.
                        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
                    }
                })
                .setNegativeButton(dialogConfig.requestDialogNegativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onDeny(missing);
                    }
                })
                .show();
    }

    /**
     * All granted: onAllGrand. Otherwise, when some were refused for good, the settings dialog
     * and onPermissionsSettingsTipDialog with those; then onDeny with every refused one.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        List<String> denied = new ArrayList<>();
        List<String> deniedForGood = new ArrayList<>();
        // grantResults is read by the same index as permissions, since the system pairs the two
        // arrays one to one.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // After a refusal, a false rationale flag means the system will not prompt again,
                // so only the settings can grant the permission. For example, a camera permission
                // refused with "don't ask again" ticked goes into both lists, while one refused
                // without it goes only into denied.
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    deniedForGood.add(permissions[i]);
                }
            }
        }
        // Empty arrays mean the request interaction was interrupted, so the refused list is
        // rebuilt from the permissions still missing. deniedForGood stays empty in that case, and
        // no settings dialog appears.
        if (grantResults.length == 0) {
            denied = missingPermissions();
        }
        if (denied.isEmpty()) {
            callback.onAllGrand();
            return;
        }
        LogUtils.i(TAG, "denied:" + denied + " for good:" + deniedForGood);
        if (!deniedForGood.isEmpty()) {
            new AlertDialog.Builder(activity)
                    .setTitle(dialogConfig.settingDialogTitle)
                    .setMessage(dialogConfig.settingDialogMessage)
                    .setPositiveButton(dialogConfig.settingPositiveBtnText, null)
                    .show();
            // The dialog's button has no listener, so it only closes the dialog. The callback runs
            // right after show() and does not wait for the tap.
            callback.onPermissionsSettingsTipDialog(deniedForGood);
        }
        // onDeny runs even after the settings hint and gets the full refused list. For example,
        // two refusals with one of them for good give a hint list of one and a deny list of two.
        callback.onDeny(denied);
    }

    private List<String> missingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Checks this app's own grant state for each permission name.
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
