/*
 * Drives the QR scanner screen end to end under Robolectric with native graphics, so pictures
 * encoded by ZXing and saved as PNG files can really be decoded. Each test presents the scanner
 * through the shared controller from a plain game Activity. It then builds the started
 * IGGQRCodeScannerActivity from the captured intent and acts on it through clicks, picked
 * pictures, lifecycle steps or a broadcast. Every listener callback is stored as a string in
 * heard, and the tests read those strings by index in arrival order. setUp closes any session left
 * on the per-process controller before each test.
 */
package com.syvitia.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.CheckedTextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.syvitia.sdk.R;
import com.syvitia.sdk.qrcode.IGGQRCodeScannerController.QRCodeResultListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game presents the scanner through the controller; a code read from a picture the player
 * picks goes back to the game's listener; closing and cancelling end the session.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeScannerTest {

    /**
     * Camera plus both storage permissions, always granted or denied together as one set, so a
     * test switches the scanner between its scanning path and its asking path in one call.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * A CopyOnWriteArrayList lets entries added on any thread be seen by the polling test thread
     * without locks. Entries read "result <text>" or "cancel <reason>", so a null decode shows up
     * as "result null".
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /**
     * Records callbacks instead of asserting inside them, so the order and count of calls can be
     * checked afterwards. For example, the second session's close must leave the list at one
     * entry.
     */
    private final QRCodeResultListener listener = new QRCodeResultListener() {
        @Override
        public void onCancel(int reason) {
            heard.add("cancel " + reason);
        }

        @Override
        public void onResult(String result) {
            heard.add("result " + result);
        }
    };
    private Application app;
    private Activity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A started Activity is needed as the presenter because the controller launches the
        // scanner from it, and its shadow captures that intent.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The controller is one per process: a session an earlier test left open ends here.
        IGGQRCodeScannerController.sharedInstance().close(game);
    }

    /**
     * Presents through the controller and checks that the captured intent targets the scanner
     * activity. It then runs that intent through create, start and resume with setup(); the
     * returned controller lets a test step the lifecycle further.
     */
    private ActivityController<IGGQRCodeScannerActivity> present() {
        IGGQRCodeScannerConfig config = new IGGQRCodeScannerConfig();
        config.borderMargin = 40;
        config.borderColor = Color.GREEN;
        IGGQRCodeScannerController.sharedInstance().present(game, config, listener);
        // getNextStartedActivity consumes the intent, so a second present() in the same test
        // yields the second scanner's intent, not the first one again.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(IGGQRCodeScannerActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(IGGQRCodeScannerActivity.class, started).setup();
    }

    @Test
    public void aCodeInAPickedPictureGoesBackToTheGame() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        IGGQRCodeScannerActivity scanner = present().get();

        // Picks a PNG holding a QR code for this text; the listener must receive exactly the
        // encoded string.
        pick(scanner, picture("https://login.example.test/qr?ticket=8842"));
        waitFor(1);
        assertEquals("result https://login.example.test/qr?ticket=8842", heard.get(0));

        // A picture without a code is reported as a null result; scanning goes on.
        Bitmap blank = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        // An all-white 120x120 bitmap has no finder patterns, so decoding finds no code.
        blank.eraseColor(Color.WHITE);
        pick(scanner, save(blank));
        waitFor(2);
        assertEquals("result null", heard.get(1));
        // A failed decode leaves the screen running, unlike close or cancel, which finish it.
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void closingOrCancellingEndsTheSession() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        IGGQRCodeScannerActivity scanner = present().get();

        // The flash follows the camera.
        CheckedTextView flash = scanner.findViewById(R.id.tv_toggle_flash);
        // Two clicks toggle the checked state on, then off again.
        flash.performClick();
        assertTrue(flash.isChecked());
        flash.performClick();
        assertFalse(flash.isChecked());

        scanner.findViewById(R.id.tv_close).performClick();
        // The close button reports CANCEL_USER, and only after that does the screen finish.
        assertEquals("cancel " + QRCodeResultListener.CANCEL_USER, heard.get(0));
        assertTrue(scanner.isFinishing());

        // The session is over, so the game can present again; closing it from the game finishes
        // the screen without calling the listener, which the controller dropped first.
        IGGQRCodeScannerActivity second = present().get();
        IGGQRCodeScannerController.sharedInstance().close(game);
        // Idling the main looper lets any finish work posted by the game-side close run before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(second.isFinishing());
        // Still one entry: only the earlier user close was reported.
        assertEquals(1, heard.size());
    }

    @Test
    public void withoutPermissionsTheScannerAsksAndStopsCleanly() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityController<IGGQRCodeScannerActivity> controller = present();
        // The first full stop runs while the permissions are still granted.
        controller.pause().stop();

        // Permissions taken away in the settings: the next start asks again instead of scanning,
        // and the next stop must not unregister the receiver a second time.
        shadowOf(app).denyPermissions(PERMISSIONS);
        // restart().start() runs the start step again with the permissions now denied, which shows
        // the request dialog instead of scanning.
        controller.restart().start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(app.getString(R.string.IGGSDK_qrcode_request_stroage_camera_message),
                shadowOf(dialog).getMessage().toString());
        // Getting through this stop without an exception is itself the check.
        controller.stop();
    }

    @Test
    public void onSdk35TheReceiverIsRegisteredNotExportedAndTakesTheCloseBroadcast() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // An app that targets SDK 34+ may not register a receiver without an export flag.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // Raising the target SDK to 35 makes Robolectric's export-flag check apply to the
        // scanner's receiver registration.
        app.getApplicationInfo().targetSdkVersion = 35;
        IGGQRCodeScannerActivity scanner;
        // The property is cleared in finally, so the stricter check cannot carry over into later
        // tests even if present() throws.
        try {
            scanner = present().get();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }

        // An app-wide ACTION_CLOSE broadcast reaches the registered receiver once the looper
        // idles, and the scanner reports CANCEL_PROGRAMME.
        app.sendBroadcast(new Intent(IGGQRCodeScannerActivity.ACTION_CLOSE));
        ShadowLooper.idleMainLooper();
        assertEquals("cancel " + QRCodeResultListener.CANCEL_PROGRAMME, heard.get(0));
        assertTrue(scanner.isFinishing());
    }

    /**
     * Clicks the picker button and checks that PhotoSelectorActivity was started for a result. It
     * then feeds back RESULT_OK with a one-element PhotoModel list under "photos".
     */
    private void pick(IGGQRCodeScannerActivity scanner, String path) {
        scanner.findViewById(R.id.tv_open_photo_picker).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(path));
        shadowOf(scanner).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
    }

    /**
     * Encodes the text at 240x240 with ZXing and copies each matrix bit to a pixel, true as black
     * and false as white, so the picture decodes back to the same text.
     */
    private String picture(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return save(bitmap);
    }

    /**
     * Writes the bitmap as a PNG into a new temp file in the app cache and returns its path for a
     * PhotoModel. PNG is lossless, so the quality value 100 does not change the pixels.
     */
    private String save(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("pick", ".png", app.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Polls for up to 10 seconds, idling the main looper every 10 ms so posted callbacks run,
     * until heard holds count entries. The final assertEquals also fails if more than count
     * arrived.
     */
    private void waitFor(int count) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (heard.size() < count && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(count, heard.size());
    }
}
