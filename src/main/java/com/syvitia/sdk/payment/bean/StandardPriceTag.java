/*
 * Builds the price strings shown for one item from a StandardPrice, falling back to the localized
 * default price tag text when the price is null, unavailable or cannot be formatted. getText uses
 * the current amount and getOriginalPriceText the original amount, both through the same checks
 * and formatter, while isDiscounted compares the two amounts.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.utils.PaymentLocalize;
import com.syvitia.util.LogUtils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class StandardPriceTag implements IGGGameItemPriceTag {
	private static final String TAG = "StandardPriceTag";
	protected int itemId;
	protected StandardPrice standardPrice;
	protected PaymentLocalize localize;

	/**
	 * Null means the device default locale lays out prices; setLocale replaces it for later calls
	 * to both text methods.
	 */
	protected Locale locale = null;

	public StandardPriceTag(int itemId, StandardPrice standardPrice, PaymentLocalize localize) {
		this.itemId = itemId;
		this.standardPrice = standardPrice;
		this.localize = localize;
	}

	@Override
	public String getOriginalPriceText() {
		if (this.standardPrice == null) {
			LogUtils.d(TAG, this.itemId + " standardPrice is null.");
			return this.localize.getGameItemDefaultPriceTagText();
		}
		if (!this.standardPrice.isAvailable()) {
			LogUtils.d(TAG, this.itemId + " standardPrice isAvailable false.");
			return this.localize.getGameItemDefaultPriceTagText();
		}

		LogUtils.d(TAG, this.itemId + " standardPrice.getCurrency() = " + this.standardPrice.getCurrency());

		// Chinese currency skips NumberFormat and prints the raw amount, a space and the yuan
		// sign; RMB is not an ISO 4217 code, so Currency.getInstance would reject it.
		if ("CNY".equals(this.standardPrice.getCurrency()) || "RMB".equals(this.standardPrice.getCurrency())) {
			return this.standardPrice.getOriginalAmount() + " 元";
		}

		// A null or unknown code makes Currency.getInstance throw, ending in the default text;
		// setCurrency keeps the locale's layout with the item's currency, e.g. Locale.US, USD and
		// 4.99 give $4.99.
		try {
			Currency currency = Currency.getInstance(this.standardPrice.getCurrency());
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
			if (this.locale != null) {
				numberFormat = NumberFormat.getCurrencyInstance(this.locale);
			}
			numberFormat.setCurrency(currency);
			return numberFormat.format(this.standardPrice.getOriginalAmount());
		} catch (Exception e) {
			LogUtils.w(TAG, "itemId:" + this.itemId, e);
		}
		return this.localize.getGameItemDefaultPriceTagText();
	}

	@Override
	public String getText() {
		if (this.standardPrice == null) {
			LogUtils.d(TAG, this.itemId + " standardPrice is null.");
			return this.localize.getGameItemDefaultPriceTagText();
		}
		if (!this.standardPrice.isAvailable()) {
			LogUtils.d(TAG, this.itemId + " standardPrice isAvailable false.");
			return this.localize.getGameItemDefaultPriceTagText();
		}

		LogUtils.d(TAG, this.itemId + " standardPrice.getCurrency() = " + this.standardPrice.getCurrency());

		if ("CNY".equals(this.standardPrice.getCurrency()) || "RMB".equals(this.standardPrice.getCurrency())) {
			return this.standardPrice.getAmount() + " 元";
		}

		// An amount of -1 marks an undefined currency and returns the default text before the
		// formatter runs.
		if (this.standardPrice.getAmount() == -1) {
            LogUtils.d(TAG, this.itemId + " standardPrice getAmount() is undefine currency.");
            return this.localize.getGameItemDefaultPriceTagText();
		}

		try {
			Currency currency = Currency.getInstance(this.standardPrice.getCurrency());
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
			if (this.locale != null) {
				numberFormat = NumberFormat.getCurrencyInstance(this.locale);
			}
			numberFormat.setCurrency(currency);
			return numberFormat.format(this.standardPrice.getAmount());
		} catch (Exception e) {
			LogUtils.w(TAG, "itemId:" + this.itemId, e);
		}
		return this.localize.getGameItemDefaultPriceTagText();
	}

	@Override
	public boolean isDiscounted() {
		if (this.standardPrice == null) {
			return false;
		}
		// Any difference counts: amount 4.99 against original 9.99 gives true, while equal amounts
		// or a null price give false.
		return this.standardPrice.getAmount() != this.standardPrice.getOriginalAmount();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
