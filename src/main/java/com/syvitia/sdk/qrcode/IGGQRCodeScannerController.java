/*
 * Keeps one shared controller that opens the scanner activity and routes its outcome to a single
 * caller-supplied listener at a time. present stores the listener, sets the presenting flag and
 * starts the activity with the config; another present while the flag is set is ignored with a
 * warning. The activity always talks to proxyListener, which forwards results and, on cancel,
 * forwards and then clears the flag and the listener. close clears the same state and broadcasts
 * ACTION_CLOSE.
 */
package com.syvitia.sdk.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQRCodeScannerController {
	
	private static final String TAG = "QrCodeController";

	public interface QRCodeResultListener {

		/**
		 * CANCEL_USER is sent for the close button and back; CANCEL_PROGRAMME is sent for a close
		 * broadcast.
		 */
		int CANCEL_USER = 1;
		int CANCEL_PROGRAMME = 2;
		void onCancel(int reason);

		void onResult(String result);
	}

	private static IGGQRCodeScannerController instance;


	private QRCodeResultListener listener;
	/**
	 * Blocks a second scanner from opening; only a cancel or close resets it, and a result does
	 * not.
	 */
	private AtomicBoolean presenting = new AtomicBoolean(false);
	private QRCodeResultListener proxyListener = new QRCodeResultListener() {


		@Override
		public void onCancel(int reason) {

			if (listener != null) {
				listener.onCancel(reason);
			}

			presenting.set(false);
			listener = null;


		}

		@Override
		public void onResult(String result) {

			if (listener != null) {
				listener.onResult(result);
			}
		}
	};


	private IGGQRCodeScannerController() {
	}

	/**
	 * Creates the single instance lazily; every later call returns the same object.
	 */
	public static IGGQRCodeScannerController sharedInstance() {

		if (instance == null) {
			synchronized (IGGQRCodeScannerController.class) {
				if (instance == null) {
					instance = new IGGQRCodeScannerController();
				}
			}
		}
		return instance;
	}

	public void close(Activity context) {

		presenting.set(false);
		listener = null;

		Intent intent = new Intent();
		intent.setAction(IGGQRCodeScannerActivity.ACTION_CLOSE);

		context.sendBroadcast(intent);
	}

	public QRCodeResultListener getQrCodeResultListener() {
		return proxyListener;
	}

	/**
	 * config must be non-null, since its animation ids are read after start. The transition is
	 * overridden only when both ids are nonzero; if either is 0, the default animation plays.
	 */
	public void present(Activity context, IGGQRCodeScannerConfig config, QRCodeResultListener listener) {

		if (presenting.get()) {
			LogUtils.w(TAG, "QrCode is presenting");
			return;
		}

		presenting.set(true);
		this.listener = listener;

		Intent intent = new Intent(context, IGGQRCodeScannerActivity.class);
		intent.putExtra(IGGQRCodeScannerActivity.SCANNER_CONFIG_PARAM, config);
		context.startActivity(intent);

		if (config.activityInAnimationResId != 0 && config.activityOutAnimationResId != 0) {
			context.overridePendingTransition(config.activityInAnimationResId, config.activityOutAnimationResId);
		}
	}
}
