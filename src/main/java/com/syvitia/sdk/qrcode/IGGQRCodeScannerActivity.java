/*
 * Runs a camera QR-code scanner screen that the controller starts with a serialized config. The
 * screen embeds a ZXingScannerView, can swap in a control panel layout taken from the config, and
 * wires the close, photo-pick and flash buttons. The camera starts only once PermissionHelper
 * finds no camera or storage permission missing, either in onStart or later through onAllGrand.
 * Starting also registers a broadcast receiver and sets up the image loader, and onStop stops the
 * camera and unregisters the receiver. Scan results and cancellations go to the controller's
 * shared proxy listener, and broadcasts can close the screen or toggle the flash from elsewhere in
 * the app.
 */
package com.syvitia.sdk.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.syvitia.sdk.R;
import com.syvitia.sdk.push.IGGNotificationMessageCenter;
import com.syvitia.sdk.qrcode.IGGQRCodeScannerController.QRCodeResultListener;
import com.syvitia.util.LogUtils;
import com.syvitia.util.PermissionHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.jetbrains.annotations.NotNull;

public class IGGQRCodeScannerActivity extends Activity implements View.OnClickListener, PermissionHelper.OnCallback, ZXingScannerView.ResultHandler {
    /**
     * Intent extra key under which the controller passes the IGGQRCodeScannerConfig; onCreate
     * reads it and copes when it is absent.
     */
    public static final String SCANNER_CONFIG_PARAM = "scanner_config";


    private static final String TAG = "QRCodeScannerActivity";


    /**
     * Broadcast actions matched by ActionReceiver; the controller sends ACTION_CLOSE to dismiss
     * the screen from outside.
     */
    public static final String ACTION_CLOSE = "close";
    public static final String ACTION_TOGGLEFLASH = "toggleflash";
    public static final String ACTION_DECODEBITMAP = "decodebitmap";


    private ZXingScannerView scannerView;
    private IGGQRCodeScannerConfig config;
    private RelativeLayout operationPanel;
    private TextView closeButton;
    private TextView photoPickerButton;
    private TextView flashToggle;
    private PermissionHelper permissionHelper;
    /**
     * Non-null only between startScanning and onStop; onStop relies on the null check to know
     * whether there is anything to unregister.
     */
    private ActionReceiver receiver;


    /**
     * Creates a fresh receiver on each call; the matching unregister happens in onStop.
     */
    private void registerActionReceiver() {

        receiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_DECODEBITMAP);
        filter.addAction(ACTION_TOGGLEFLASH);

        // From API 33 a receiver registered at runtime must say whether it is exported; only this
        // app sends these actions. Below 33, the app's own signature permission keeps others out.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // The required permission name is the package name plus the notification center's
            // suffix, so a sender must hold that permission for the broadcast to be delivered.
            registerReceiver(receiver, filter, getPackageName() + IGGNotificationMessageCenter.RECEIVER_PERMISSION_SUFFIX, null);
        }
    }

    /**
     * Initializes the process-wide ImageLoader singleton with memory and disk caching, EXIF-aware
     * decoding, a 480x800 memory cache size limit, five threads, and placeholder drawables for
     * loading and failure.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(false)
                .showImageOnLoading(R.drawable.iggsdk_a_core_ic_picture_loading)
                .showImageOnFail(R.drawable.iggsdk_a_core_ic_picture_loadfailed)
                .delayBeforeLoading(0)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(5)
                .build();

        ImageLoader.getInstance().init(config);

    }

    /**
     * The receiver is registered first so close and flash broadcasts are caught while the camera
     * runs, and the result handler is set before the camera starts so the first decode has
     * somewhere to go.
     */
    private void startScanning() {

        registerActionReceiver();

        scannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        scannerView.startCamera();

        initImageLoader();


    }

    /**
     * The scanner view pauses its preview after delivering a result, so the preview is resumed
     * 2000 ms later to allow another scan. The presenting flag is not cleared here, so the screen
     * stays open and can report further results.
     */
    @Override
    public void handleResult(Result result) {
        // Resume scanning after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scannerView.resumeCameraPreview(IGGQRCodeScannerActivity.this);
            }
        }, 2000);

        // The proxy forwards only when the caller's listener is still set; a null Result is passed
        // on as null text.
        QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();

        if (qrCodeResultListener != null) {
            qrCodeResultListener.onResult(result == null ? null : result.getText());
        }


    }

    /**
     * Request code 0 comes from selectPicFromLocal. The picker returns a serializable list under
     * "photos"; missing extras, an empty list or a cancel all end without any callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {

                    if (data == null || data.getExtras() == null) {
                        return;
                    }
                    List<PhotoModel> selectPhotos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    if (selectPhotos == null || selectPhotos.isEmpty()) {
                        return;
                    }

                    // Only the first selected photo is decoded; if three are picked, the other two
                    // are ignored.
                    scannerView.decodeFromBitmap(selectPhotos.get(0).getOriginalPath());


                    break;

                } else if (resultCode == RESULT_CANCELED) {
                    // cancel
                    return;
                }
                break;
        }
    }

    /**
     * PermissionHelper callback after a request is granted; it starts scanning, just as onStart
     * does when nothing is missing.
     */
    @Override
    public void onAllGrand() {

        startScanning();
    }

    @Override
    public void onAndroidSDKUnderM() {

    }

    /**
     * Back finishes through super, then reports CANCEL_USER; through the proxy this also clears
     * the controller's presenting flag, so present can be called again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();

        if (qrCodeResultListener != null) {
            qrCodeResultListener.onCancel(QRCodeResultListener.CANCEL_USER);
        }
    }

    /**
     * Dispatches by view id. A custom panel layout from the config must contain the same three
     * ids, because onCreate looks them up and attaches this listener.
     */
    @Override
    public void onClick(View v) {

        int vid = v.getId();

        if (vid == R.id.tv_close) {
            QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();

            if (qrCodeResultListener != null) {
                qrCodeResultListener.onCancel(QRCodeResultListener.CANCEL_USER);
            }

            finish();


        }

        if (vid == R.id.tv_open_photo_picker) {

            // If permissions are lacking, they are requested first. A grant then arrives at
            // onAllGrand, which starts scanning, so the picker does not open and the user taps
            // again.
            if (!permissionHelper.lacksPermissions()) {
                selectPicFromLocal();
            } else {
                permissionHelper.requestPermissions();
            }


        }

        if (vid == R.id.tv_toggle_flash) {

            // The flash is toggled first and then read back through getFlash, so a CheckedTextView
            // mirrors the camera's actual state; a plain TextView gets no visual state.
            scannerView.toggleFlash();
            if (flashToggle instanceof CheckedTextView) {
                if (scannerView.getFlash()) {
                    ((CheckedTextView) flashToggle).setChecked(true);

                    LogUtils.i(TAG, "Checked(true)");

                } else {
                    ((CheckedTextView) flashToggle).setChecked(false);


                    LogUtils.i(TAG, "Checked(false)");
                }

            }

        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * The scanner view is created in code and added to content_frame. It gets the border margin
     * and color only when a config was passed; otherwise the library's defaults apply.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iggsdk_a_core_activity_qrcode_scanner);


        // This is null when the activity was started without the extra, and every later use of
        // config checks for that.
        config = (IGGQRCodeScannerConfig) getIntent().getSerializableExtra(SCANNER_CONFIG_PARAM);


        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);

        if (config != null) {
            scannerView.init(config.borderMargin, config.borderColor);
        }

        contentFrame.addView(scannerView);


        operationPanel = (RelativeLayout) findViewById(R.id.rl_operation_panel);
        // A layoutId of 0 keeps the default panel. Any other layout replaces it and must include
        // tv_close, tv_open_photo_picker and tv_toggle_flash, since the lines below dereference
        // them unchecked.
        if (config != null && config.layoutId != 0) {
            operationPanel.removeAllViews();
            operationPanel.addView(LayoutInflater.from(this).inflate(config.layoutId, null));
        }

        closeButton = (TextView) findViewById(R.id.tv_close);
        photoPickerButton = (TextView) findViewById(R.id.tv_open_photo_picker);
        flashToggle = (TextView) findViewById(R.id.tv_toggle_flash);

        closeButton.setOnClickListener(this);
        photoPickerButton.setOnClickListener(this);
        flashToggle.setOnClickListener(this);


        // Texts for PermissionHelper's two dialogs: a request prompt with grant and cancel
        // buttons, and a settings prompt with a single acknowledge button.
        PermissionHelper.DialogConfig dialogConfig = new PermissionHelper.DialogConfig();

        dialogConfig.setRequestDialogTitle(getString(R.string.Common_Prompt_Title));
        dialogConfig.setRequestDialogPositiveBtnText(getString(R.string.IGGSDK_request_permissions_grant));
        dialogConfig.setRequestDialogNegativeBtnText(getString(R.string.Common_Prompt_Action_Cancel));
        dialogConfig.setRequestDialogMessage(getString(R.string.IGGSDK_qrcode_request_stroage_camera_message));

        dialogConfig.setSettingDialogTitle(getString(R.string.Common_Prompt_Title));
        dialogConfig.setSettingDialogMessage(getString(R.string.IGGSDK_request_stroage_camera_permissions_message));
        dialogConfig.setSettingPositiveBtnText(getString(R.string.IGGSDK_request_permissions_know));


        // Camera and both storage permissions go to the helper as one set, with this activity as
        // the callback for its results.
        permissionHelper = new PermissionHelper(this,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                this,
                dialogConfig);

        LogUtils.i(TAG, "onCreate");
    }

    @Override
    public void onDeny(@NotNull List<String> deniedPermissions) {

    }

    @Override
    public void onPause() {
        super.onPause();

        LogUtils.i(TAG, "onPause");
    }

    @Override
    public void onPermissionsSettingsTipDialog(@NotNull List<String> permissions) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the platform's result so the helper can report back through the OnCallback
        // methods above.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtils.i(TAG, "onResume");
    }

    /**
     * Runs on each return to the foreground. It starts the camera at once when no permission is
     * lacking, and otherwise asks for them.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (!permissionHelper.lacksPermissions()) {
            startScanning();
        } else {
            permissionHelper.requestPermissions();
        }


        LogUtils.i(TAG, "onStart");
    }

    /**
     * Releases the camera while the screen is hidden. The receiver is unregistered only if
     * startScanning registered it, which does not happen while permissions are still pending.
     */
    @Override
    public void onStop() {
        super.onStop();

        scannerView.stopCamera();           // Stop camera

        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        LogUtils.i(TAG, "onStop");
    }


    /**
     * Request code 0 is the one onActivityResult matches.
     */
    public void selectPicFromLocal() {


        Intent intent;

        intent = new Intent(this, PhotoSelectorActivity.class);

        startActivityForResult(intent, 0);
    }


    /**
     * Lets other code drive the open screen; it is registered only between startScanning and
     * onStop, so broadcasts sent while the screen is stopped are not received.
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Reports CANCEL_PROGRAMME to tell this apart from a user close. When the broadcast
            // comes from the controller's close, the caller's listener has already been cleared,
            // so this report reaches no one.
            if (ACTION_CLOSE.equals(action)) {

                QRCodeResultListener qrCodeResultListener = IGGQRCodeScannerController.sharedInstance().getQrCodeResultListener();

                if (qrCodeResultListener != null) {
                    qrCodeResultListener.onCancel(QRCodeResultListener.CANCEL_PROGRAMME);
                }

                IGGQRCodeScannerActivity.this.finish();
            }

            // Same toggle-then-sync as the flash button in onClick.
            if (ACTION_TOGGLEFLASH.equals(action)) {
                scannerView.toggleFlash();
                if (flashToggle instanceof CheckedTextView) {
                    if (scannerView.getFlash()) {
                        ((CheckedTextView) flashToggle).setChecked(true);

                        LogUtils.i(TAG, "Checked(true)");

                    } else {
                        ((CheckedTextView) flashToggle).setChecked(false);


                        LogUtils.i(TAG, "Checked(false)");
                    }

                }
            }

            if (ACTION_DECODEBITMAP.equals(action)) {
            }
        }
    }
}
