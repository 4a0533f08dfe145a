/*
 * Stand-in for the me.dm7 barcode scanner's ZXingScannerView (the fork with init and
 * decodeFromBitmap; the library is an AAR, not a jar). There is no camera here: startCamera and
 * stopCamera only open and close the preview state, the flash is a state of its own, and codes
 * come from decodeFromBitmap, which reads the image file and decodes it with zxing core like the
 * library does with camera frames. Members the scanner screen calls only.
 */
package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class ZXingScannerView extends FrameLayout {

    private static final String TAG = "ZXingScannerView";

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint borderPaint = new Paint();
    private ResultHandler resultHandler;
    private boolean previewing;
    private boolean flash;
    private int borderMargin;

    public ZXingScannerView(Context context) {
        super(context);
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
        borderPaint.setColor(0xFFFFFFFF);
    }

    /**
     * The viewfinder border: drawn borderMargin pixels inside the view, in borderColor.
     */
    public void init(int borderMargin, int borderColor) {
        this.borderMargin = borderMargin;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        previewing = true;
    }

    /**
     * Closes the preview; the flash goes off with the camera.
     */
    public void stopCamera() {
        previewing = false;
        flash = false;
    }

    /**
     * After a result the library stops handing results over until the preview is resumed.
     */
    public void resumeCameraPreview(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        previewing = true;
    }

    /**
     * The flash is on only while the camera is open.
     */
    public void toggleFlash() {
        flash = previewing && !flash;
    }

    public boolean getFlash() {
        return flash;
    }

    /**
     * Decodes the image file on a background thread; the result handler gets the code on the
     * main thread, or null when the file holds no readable code.
     */
    public void decodeFromBitmap(final String path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ResultHandler handler = resultHandler;
                        if (handler != null) {
                            handler.handleResult(result);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static Result decode(String path) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            bitmap = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        } catch (IOException e) {
            bitmap = null;
        }
        if (bitmap == null) {
            Log.w(TAG, "not an image: " + path);
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
        } catch (Exception e) {
            Log.w(TAG, "no code found in " + path);
            return null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (previewing) {
            canvas.drawRect(borderMargin, borderMargin, getWidth() - borderMargin, getHeight() - borderMargin, borderPaint);
        }
    }
}
