/*
 * Looks up SKU details for lists of SKU ids and item types, one request at a time, through a
 * billing helper that is set up on first use. compose() claims the composing flag, then queries
 * directly when setup is done, or builds and sets up a new helper and queries from its setup
 * callback. All results, failures included, pass through notifyComposeResult, which calls the
 * listener and frees the flag. A call made while one is pending is dropped with a warning, and its
 * listener is never called.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Queries SKU details through an IabHelper that is set up on first use.
 */
public class IGGSkuDetailsQuerier {

	private static final String TAG = "IGGPaymentItemsComposer";
	private Context context;
	private IGGSDKConstant.PaymentType paymentType;
	private IabHelper iabHelper = null;

	private AtomicBoolean setupDone = new AtomicBoolean(false);
	private AtomicBoolean composing = new AtomicBoolean(false);

	public IGGSkuDetailsQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	private void initHelperAndCompose(final List<String> skuIds,
			final List<String> itemTypes,
			final IGGPaymentCardsComposedListener listener) {
		try {
			if (iabHelper != null) {
				// Disposes a helper whose earlier setup did not succeed before creating a new one.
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
						notifyComposeResult(IGGException.noneException(), listener, null);
					} else {
						setupDone.set(true);
						querySkuDetails(skuIds, itemTypes, listener);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "initIabHelper!", e);
			notifyComposeResult(IGGException.noneException(), listener, null);
		}
	}

	private void querySkuDetails(List<String> skuIds, List<String> itemTypes,
			final IGGPaymentCardsComposedListener listener) {
		// Copies both lists, so a null input becomes an empty list and later changes by the caller
		// do not reach the helper.
		final List<String> skuids = new ArrayList<String>();
		final List<String> itTypes = new ArrayList<String>();
		if (null != skuIds) {
			skuids.addAll(skuIds);
		}
		if (null != itemTypes) {
			itTypes.addAll(itemTypes);
		}

		try {
			// The helper takes item types first and SKU ids second, the reverse of this method's
			// parameter order.
			iabHelper.getSkuDetails(itTypes, skuids,
					new IabHelper.QuerySkuDetailsFinishedListener() {

						@Override
						public void onQuerySkuDetailsFinished(
								IabResult result, List<SkuDetails> details) {
							// A failed query reaches the listener as null details, like a failed
							// setup; the exception argument is always noneException().
							notifyComposeResult(IGGException.noneException(),
									listener, result != null && result.isSuccess() ? details : null);
						}
					});
		} catch (Exception e) {
			LogUtils.e(TAG, "getSkuDetails!", e);
			notifyComposeResult(IGGException.noneException(), listener, null);
		}
	}

	private void notifyComposeResult(IGGException e,
			IGGPaymentCardsComposedListener listener, List<SkuDetails> details) {
		if (null != listener) {
			listener.onPaymentCardsComposed(e, details);
		}
		// Freed only after the listener returns, so a compose started from inside the listener is
		// rejected as a repeat.
		composing.compareAndSet(true, false);
	}

	public void compose(List<String> skuIds, List<String> itemTypes,
			IGGPaymentCardsComposedListener listener) {
		boolean isACTCompose = composing.compareAndSet(false, true);
		if (isACTCompose) {
			if (setupDone.get()) {
				// On this path the inputs are copied at call time; on the setup path they are
				// copied only once setup finishes.
				querySkuDetails(skuIds, itemTypes, listener);
			} else {
				initHelperAndCompose(skuIds, itemTypes, listener);
			}
		} else {
			LogUtils.w(TAG, "Repet compose");
		}
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public interface IGGPaymentCardsComposedListener {
		void onPaymentCardsComposed(IGGException e, List<SkuDetails> details);
	}
}
