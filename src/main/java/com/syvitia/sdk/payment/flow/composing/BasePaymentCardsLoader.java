/*
 * Loads payment items and a purchase limit, and reports them through
 * IGGPaymentCardsLoadedListener. A subclass implements loadItems and gives the listener built by
 * createResultListener to the payment service. That listener's onPaymentItemsLoadFinished sends
 * successful data on as a Result. An error is sorted by its integer code into one of three error
 * callbacks, and each wraps the cause in its own error code and reports a null Result.
 */
package com.syvitia.sdk.payment.flow.composing;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.payment.service.PaymentService;
import com.syvitia.sdk.payment.service.bean.PaymentItemsData;
import com.syvitia.sdk.utils.factory.PaymentFactory;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;

public abstract class BasePaymentCardsLoader {
	private static final String TAG = "BasePaymentCardsLoader";

	public interface IGGPaymentCardsLoadedListener {
		void onPaymentCardsLoaded(IGGException error, Result result);
	}

	/**
	 * createResultListener pairs a Result with noneException and a null Result with an occurred
	 * error, so callers check the error before reading it.
	 */
	public static class Result {
		private ArrayList<IGGGameItem> subItems;
		private ArrayList<IGGGameItem> items;
		private int purchaseLimit;

		public Result(ArrayList<IGGGameItem> subItems, ArrayList<IGGGameItem> items, int purchaseLimit) {
			this.subItems = subItems;
			this.items = items;
			this.purchaseLimit = purchaseLimit;
		}

		public ArrayList<IGGGameItem> getIGGGameItems() {
			return items;
		}

		public ArrayList<IGGGameItem> getIGGGameSubItems() {
			return subItems;
		}

		public int getPurchaseLimit() {
			return purchaseLimit;
		}

	}

	protected String primaryId;

	protected String secondaryId;

	protected PaymentService paymentService;

	public BasePaymentCardsLoader(String primaryId, String secondaryId) {
		this.paymentService = PaymentFactory.getPaymentService();
		this.primaryId = primaryId;
		this.secondaryId = secondaryId;
	}

	protected IGGServiceResultListener createResultListener(final IGGPaymentCardsLoadedListener listener) {
		return new IGGServiceResultListener() {
			@Override
			public void onFinish(PaymentItemsData data) {
				// Both lists are copied into new ArrayLists, so later changes to the Result lists
				// do not reach the PaymentItemsData lists.
				listener.onPaymentCardsLoaded(
						IGGException.noneException(),
						new Result(new ArrayList<>(data.getSubItems()), new ArrayList<>(data.getItems()), data
								.getPurchaseLimit()));
			}

			@Override
			public void onUnknownError(IGGException error) {
				// Each error path reports a null Result and keeps the received error as the
				// underlying cause of its own code pair.
				listener.onPaymentCardsLoaded(IGGException.exception("120101", "20").underlyingException(error), null);
			}

			@Override
			public void onNetError(IGGException error) {
				listener.onPaymentCardsLoaded(IGGException.exception("120102", "32").underlyingException(error), null);
			}

			@Override
			public void onResponseDataError(IGGException error) {
				listener.onPaymentCardsLoaded(IGGException.exception("120103", "20").underlyingException(error), null);
			}
		};
	}

	protected static abstract class IGGServiceResultListener implements PaymentItemsAndUserLimitListener {
		public abstract void onFinish(PaymentItemsData items);

		public abstract void onUnknownError(IGGException error);

		public abstract void onNetError(IGGException error);

		public abstract void onResponseDataError(IGGException error);

		/**
		 * If reading the integer code throws, code stays 0 and falls to default, so an unreadable
		 * code is reported as unknown. For example, 5001 goes to onResponseDataError and 4000 goes
		 * to onNetError.
		 */
		private void dispatchError(IGGException error) {
			int code = 0;
			try {
				code = error.getCodeInteger();
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
			switch (code) {
			case 4000:
			case 6000:
				onNetError(error);
				break;
			case 5000:
			case 5001:
				onResponseDataError(error);
				break;
			default:
				onUnknownError(error);
				break;
			}
		}

		@Override
		public void onPaymentItemsLoadFinished(IGGException error, PaymentItemsData data) {
			// Data reaches onFinish only when no error occurred; an occurred error is routed by
			// dispatchError and the data is dropped.
			if (error.isOccurred()) {
				dispatchError(error);
			} else {
				onFinish(data);
			}
		}
	}

	public abstract void loadItems(IGGPaymentCardsLoadedListener listener);

}
