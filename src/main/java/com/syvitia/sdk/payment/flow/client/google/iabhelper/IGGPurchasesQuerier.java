/*
 * Fetches the purchases the user owns, one request at a time, through a billing helper that is set
 * up on first use. query() claims the querying flag, then either queries at once or first builds
 * and sets up a helper and queries from its setup callback. Every outcome goes through
 * notifyQueryResult, which hands the list to the listener and frees the flag. Overlapping calls
 * are dropped with a warning, and their listeners are never called.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Queries owned purchases through an IabHelper that is set up on first use.
 */
public class IGGPurchasesQuerier {

	private static final String TAG = "InventoryQuerier";
	private Context context;
	private IGGSDKConstant.PaymentType paymentType;
	private IabHelper iabHelper = null;

	private AtomicBoolean setupDone = new AtomicBoolean(false);
	private AtomicBoolean querying = new AtomicBoolean(false);

	public IGGPurchasesQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
		this.context = context;
		this.paymentType = paymentType;
	}

	private void queryAsync(final IGGQueryTransactionListener listener) {
		try {
			iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

				@Override
				public void onQueryInventoryFinished(IabResult result,
						Inventory inv) {
					List<Purchase> purchases = null;
					if (result != null && result.isSuccess()) {
						// Read only on success; any failure leaves purchases null.
						purchases = inv.getAllPurchases();
					}
					notifyQueryResult(purchases, listener);
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "queryAsync!", e);
			notifyQueryResult(null, listener);
		}
	}

	private void initHelperAndQuery(final IGGQueryTransactionListener listener) {
		try {
			if (iabHelper != null) {
				// Disposes the helper from an earlier attempt whose setup did not succeed before
				// creating a new one.
				iabHelper.disposeWhenFinished();
			}
			iabHelper = IabHelperFactory.create(context, paymentType);
			iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result == null || !result.isSuccess()) {
						// Setup failed; the next request tries again.
						LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
						notifyQueryResult(null, listener);
					} else {
						setupDone.set(true);
						queryAsync(listener);
					}
				}
			});
		} catch (Exception e) {
			LogUtils.e(TAG, "initIabHelper!", e);
			notifyQueryResult(null, listener);
		}
	}

	private void notifyQueryResult(List<Purchase> purchases,
			IGGQueryTransactionListener listener) {
		if (null != listener) {
			// The exception argument is always noneException(), so a null list is the listener's
			// only sign that setup or the query failed.
			listener.onQueriedFinish(IGGException.noneException(), purchases);
		}
		querying.compareAndSet(true, false);
	}

	public void query(IGGQueryTransactionListener listener) {
		// Only the caller that switches the flag from false to true runs; the flag stays true
		// until a result has been reported.
		boolean isACTQuery = querying.compareAndSet(false, true);
		if (isACTQuery) {
			if (setupDone.get()) {
				queryAsync(listener);
			} else {
				initHelperAndQuery(listener);
			}
		} else {
			LogUtils.w(TAG, "Repet query");
		}
	}

	public void destroy() {
		if (iabHelper != null) {
			iabHelper.disposeWhenFinished();
		}
	}

	public interface IGGQueryTransactionListener {
		void onQueriedFinish(IGGException e, List<Purchase> purchases);
	}
}
