/*
 * Runs one load of payment items at a time. Items and the purchase limit come from the platform,
 * are narrowed to filterIds when given, and are stored in the cache. They are then priced from
 * Google Play through the composer before the listener gets one merged list. A failure in either
 * step shows cached items once, then retries on a Timer with growing delays up to a cap. The
 * loading and destroyed flags decide when the composer and timer are released: destroy releases
 * them at once when idle, otherwise the running load releases them when it ends.
 */
package com.syvitia.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.flow.cache.ItemsCache;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPaymentItemsLoadingManager implements BasePaymentCardsLoader.IGGPaymentCardsLoadedListener,
		IGGPaymentItemsComposer.IGGPaymentCardsComposedListener {
	private static final String TAG = "ItemsLoadingManager";

	protected IGGPaymentItemsComposer composer;

	protected IGGPaymentGoogleCardsLoader cardsLoader;

	protected Timer timer;

	protected ItemsCache itemsCache;

	/**
	 * Platform result of the current load. It is kept across retries, so a failed compose is
	 * retried without loading from the platform again, and resetState clears it.
	 */
	protected BasePaymentCardsLoader.Result loadedResult;

	/**
	 * Last successful platform result; resetState leaves it alone, so getPurchaseLimit keeps
	 * answering after the load ends.
	 */
	protected BasePaymentCardsLoader.Result lastResult;

	protected IIGGLoadItemsListener listener;

	/**
	 * Set by a successful loadItems and cleared by resetState; a second loadItems while it is set
	 * is refused.
	 */
	protected AtomicBoolean loading;

	protected AtomicBoolean destroyed;

	protected List<String> filterIds;

	/**
	 * Failures counted in the current load; it drives the retry delay, the retry cap and the
	 * one-time cache notice.
	 */
	protected int count = 0;
	protected boolean googlePlayPriceEnabled = false;// 主要取Google play 的价格

	public IGGPaymentItemsLoadingManager(int limit, Activity activity, IGGSDKConstant.PaymentType paymentType, String iggId, String channelName, boolean googlePlayPriceEnabled, List<String> filterIds) {
		this.loading = new AtomicBoolean(false);
		this.destroyed = new AtomicBoolean(false);
		this.googlePlayPriceEnabled = googlePlayPriceEnabled;
		this.timer = new Timer();
		this.composer = createComposer(limit, activity, paymentType, iggId, channelName, googlePlayPriceEnabled, filterIds);
		this.cardsLoader = createCardsLoader(limit, activity, paymentType, iggId, channelName, googlePlayPriceEnabled, filterIds);
		this.itemsCache = createItemsCache(limit, activity, paymentType, iggId, channelName, googlePlayPriceEnabled, filterIds);
		this.filterIds = filterIds;
	}

	/**
	 * These factory methods run from the constructor before the filterIds field is set; subclasses
	 * can override them to supply other parts.
	 */
	protected IGGPaymentItemsComposer createComposer(int limit, Activity activity, IGGSDKConstant.PaymentType paymentType, String iggId, String channelName, boolean googlePlayPriceEnabled,
			List<String> filterIds) {
		return new IGGPaymentItemsComposer(activity, paymentType, limit);
	}

	protected IGGPaymentGoogleCardsLoader createCardsLoader(int limit, Activity activity, IGGSDKConstant.PaymentType paymentType, String iggId, String channelName, boolean googlePlayPriceEnabled,
			List<String> filterIds) {
		return new IGGPaymentGoogleCardsLoader(iggId, channelName);
	}

	protected ItemsCache createItemsCache(int limit, Activity activity, IGGSDKConstant.PaymentType paymentType, String iggId, String channelName, boolean googlePlayPriceEnabled,
			List<String> filterIds) {
		return new ItemsCache();
	}

	/**
	 * Sub items come first in the merged list, and null or empty lists are skipped.
	 */
	protected List<IGGGameItem> mergeItems(List<IGGGameItem> subItems, List<IGGGameItem> items) {
		List<IGGGameItem> allItems = new ArrayList<IGGGameItem>();
		if (subItems != null && subItems.size() > 0) {
			allItems.addAll(subItems);
		}
		if (items != null && items.size() > 0) {
			allItems.addAll(items);
		}
		return allItems;
	}

	protected void storeItems(List<IGGGameItem> items, List<IGGGameItem> subItems) {
		itemsCache.setSubItems(subItems);
		itemsCache.setItems(items);
	}

	protected void releaseResources() {
		composer.destroy();
		timer.cancel();
	}

	public void destroy() {
		// Only the first destroy takes effect. While a load is running, release is left to
		// finishLoading, scheduleRetry or the retry task.
		if (destroyed.compareAndSet(false, true)) {
			if (!loading.get()) {
				// 释放资源
				releaseResources();
			}
		}

	}

	protected void notifyCachedItems() {
		// 如果是第一次重试
		if (count == 0) {
			if (listener != null && !destroyed.get()) {
				List<IGGGameItem> allItems = new ArrayList<>();
				List<IGGGameItem> items = itemsCache.getItems();
				if (items != null && items.size() > 0) {
					allItems.addAll(items);
				}
				List<IGGGameItem> subItems = itemsCache.getSubItems();
				if (subItems != null && subItems.size() > 0) {
					allItems.addAll(subItems);
				}
				listener.onLoadCachePaymentItemsFinished(allItems);
			}
		}

	}

	public int getPurchaseLimit() {
		// Until a load succeeds, this reports the none limitation value.
		return lastResult != null ? lastResult.getPurchaseLimit() : IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone.getValue();
	}

	protected void resetState() {
		listener = null;
		count = 0;
		loadedResult = null;
		loading.set(false);
	}

	/**
	 * count is incremented first: failures 1 and 2 wait 3 s, failures 3 to 9 wait 20 s, and the
	 * tenth failure returns false without scheduling. A load therefore makes at most 9 retries,
	 * about 146 s of waiting.
	 */
	protected boolean scheduleRetry() {
		if (destroyed.get()) {
			releaseResources();
			return false;
		} else {
			count++;
			// 10 times limit
			if (count == 10) {
				return false;
			}
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// This runs on the Timer thread; a destroy during the wait ends the load here
					// without calling the listener.
					if (!destroyed.get()) {
						loadOrCompose();
					} else {
						resetState();
						releaseResources();
					}
				}
			};
			if (count < 3) {
				timer.schedule(timerTask, 3 * 1000);
			} else {
				timer.schedule(timerTask, 20 * 1000);
			}
			return true;
		}
	}

	protected void loadOrCompose() {
		// A kept loadedResult means only the compose step failed, so the retry prices it again
		// instead of reloading.
		if (loadedResult != null) {
			LogUtils.i(TAG, "loadedCards exist");
			composeLoadedCards();
		} else {
			loadFromPlatform();
		}
	}

	protected void loadFromPlatform() {
		LogUtils.d(TAG, "to IGG platform load items");
		cardsLoader.loadItems(new BasePaymentCardsLoader.IGGPaymentCardsLoadedListener() {

			@Override
			public void onPaymentCardsLoaded(IGGException error, BasePaymentCardsLoader.Result result) {

				// Filtering needs both lists; a result with a null list, or a null result, is
				// passed on unchanged.
				if (result != null && result.getIGGGameItems() != null && result.getIGGGameSubItems() != null) {
					if (filterIds == null || filterIds.size() == 0) {
						IGGPaymentItemsLoadingManager.this.onPaymentCardsLoaded(error, result);
					} else {
						LogUtils.d(TAG, "filter items");

						BasePaymentCardsLoader.Result filterResult =
								new BasePaymentCardsLoader.Result(filterByIds(result.getIGGGameSubItems()), filterByIds(result.getIGGGameItems()), result.getPurchaseLimit());

						IGGPaymentItemsLoadingManager.this.onPaymentCardsLoaded(error, filterResult);
					}
				} else {
					IGGPaymentItemsLoadingManager.this.onPaymentCardsLoaded(error, result);
				}
			}
		});
	}

	/**
	 * Output follows the order of filterIds, so a repeated id adds its matching item twice and
	 * empty ids match nothing. With no filter, the same list is returned.
	 */
	protected ArrayList<IGGGameItem> filterByIds(ArrayList<IGGGameItem> subItems) {
		if (filterIds != null && filterIds.size() > 0 && subItems != null) {
			ArrayList<IGGGameItem> filterSubItems = new ArrayList<>();

			for (String filterId : filterIds) {
				LogUtils.d(TAG, "finding need item from all items:" + filterId);
				for (IGGGameItem item : subItems) {
					if (!TextUtils.isEmpty(filterId) && filterId.equals(item.getId() + "")) {
						LogUtils.d(TAG, "find need item : " + filterId);
						filterSubItems.add(item);
					}
				}
			}

			return filterSubItems;

		} else {
			LogUtils.d(TAG, "find all items ");
			return subItems;
		}
	}

	protected void composeLoadedCards() {
		final ArrayList<IGGGameItem> items = loadedResult.getIGGGameItems();// SKU
		final ArrayList<IGGGameItem> subItems = loadedResult.getIGGGameSubItems();// SUBS

		// Google Play pricing is skipped when it is disabled or when both lists are null or empty,
		// and the platform prices are reported as they are.
		if (!googlePlayPriceEnabled || ((items == null || items.size() <= 0) && (subItems == null || subItems.size() <= 0))) {
			finishLoading(IGGException.noneException(), subItems, items);
		} else {
			composer.compose(subItems, items, this);
		}

	}

	@Override
	public void onPaymentCardsLoaded(IGGException error, BasePaymentCardsLoader.Result result) {
		if (error.isOccurred()) {
			LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + count);
			notifyCachedItems();
			if (!scheduleRetry()) {
				// When scheduleRetry declines, the load ends with the platform error and no items;
				// after destroy, finishLoading skips the listener.
				finishLoading(error, null, null);
			}
		} else {
			loadedResult = result;
			lastResult = result;
			storeItems(loadedResult.getIGGGameSubItems(), loadedResult.getIGGGameItems());  // 这里存反了的
			composeLoadedCards();
		}
	}

	@Override
	public void onPaymentCardsComposed(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> items) {
		if (error.isOccurred()) {
			LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + count);
			notifyCachedItems();
			if (!scheduleRetry()) {
				// When pricing retries run out, the load still ends with noneException and the
				// lists as far as the composer priced them.
				finishLoading(IGGException.noneException(), subItems, items);
			}
		} else {
			storeItems(subItems, items);
			finishLoading(error, subItems, items);
		}
		LogUtils.d(TAG, "compose end");
	}

	protected void finishLoading(IGGException error, List<IGGGameItem> subItems, List<IGGGameItem> items) {
		LogUtils.i(TAG, "onLoadFinished");
		// A destroyed manager does not call the listener here, and resetState runs in every case
		// so a new loadItems can start.
		if (listener != null && !destroyed.get()) {
			LogUtils.d(TAG, "onLoadFinished--(listener != null)");
			listener.onPaymentItemsLoadFinished(error, mergeItems(subItems, items));
		}
		if (destroyed.get()) {
			// 释放资源
			releaseResources();
		}
		resetState();
	}

	public boolean loadItems(IIGGLoadItemsListener listener) {
		// The flag is claimed before the destroyed check, so only one of two concurrent callers
		// gets true.
		if (loading.compareAndSet(false, true)) {
			if (!destroyed.get()) {
				this.listener = listener;
				loadOrCompose();
				return true;
			} else {
				LogUtils.d(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
				return false;
			}
		} else {
			LogUtils.d(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
			return false;
		}
	}

	// 开关Google Play 的价格功能
	public void setGetGooglePlayPrice(boolean googlePlayPriceEnabled) {
		this.googlePlayPriceEnabled = googlePlayPriceEnabled;
	}

}
