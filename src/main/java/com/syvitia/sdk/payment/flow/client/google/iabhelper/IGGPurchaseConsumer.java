/*
 * Consumes one in-app purchase per request through a billing helper that is set up on first use.
 * consume() claims the consuming flag, then consumes at once when setupDone is true, or else
 * builds a fresh helper from IabHelperFactory, starts its setup and consumes from the setup
 * callback. Each shown branch ends in notifyConsumeResult, which reports to the listener and frees
 * the flag. A call made while a request is pending is dropped with a warning, and its listener is
 * never called.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Consumes purchases through an IabHelper that is set up on first use.
 */
public class IGGPurchaseConsumer {

	private static final String TAG = "PurchaseConsumer";
	private Context context;
	private IGGSDKConstant.PaymentType paymentType;
	private IabHelper iabHelper = null;

	/**
	 * Set only after a successful setup and never cleared here, so later requests reuse iabHelper
	 * without setting up again.
	 */
	private AtomicBoolean setupDone = new AtomicBoolean(false);
	private AtomicBoolean consuming = new AtomicBoolean(false);

	public IGGPurchaseConsumer(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	private void consumeAsync(final Purchase purchase,
			final IGGConsumePurchaseListener listener) {
		try {
			if (purchase != null) {
				iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {

					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						boolean success = result != null && result.isSuccess();
						notifyConsumeResult(purchase, success, listener);
					}
				});
			} else {
				// A null purchase is reported as a failure without touching the helper.
				notifyConsumeResult(purchase, false, listener);
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "consumeAsync!", e);
			notifyConsumeResult(purchase, false, listener);
		}
	}

	private void initHelperAndConsume(final Purchase purchase,
			final IGGConsumePurchaseListener listener) {
		try {
			if (iabHelper != null) {
				// A helper left over from an earlier attempt whose setup did not succeed is
				// disposed before being replaced.
				iabHelper.disposeWhenFinished();
			}
			iabHelper = IabHelperFactory.create(context,
					paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result == null || !result.isSuccess()) {
						// Setup failed; the next request tries again.
						LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
						notifyConsumeResult(purchase, false, listener);
					} else {
						setupDone.set(true);
						consumeAsync(purchase, listener);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "initIabHelper!", e);
			notifyConsumeResult(purchase, false, listener);
		}
	}

	private void notifyConsumeResult(Purchase purchase,
			boolean success, IGGConsumePurchaseListener listener) {
		if (null != listener) {
			listener.onConsumeFinished(purchase, success);
		}
		// Cleared only after the listener returns, so a consume started from inside the listener
		// is still rejected as a repeat.
		consuming.compareAndSet(true, false);
	}

	public void consume(Purchase purchase, IGGConsumePurchaseListener listener) {
		boolean isACTConsume = consuming.compareAndSet(false, true);
		if (isACTConsume) {
			if (setupDone.get()) {
				consumeAsync(purchase, listener);
			} else {
				initHelperAndConsume(purchase, listener);
			}
		} else {
			LogUtils.w(TAG, "Repet consume");
		}
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public interface IGGConsumePurchaseListener {
		void onConsumeFinished(Purchase purchase, boolean success);
	}
}
