/*
 * Keeps a list of server prefixes, a rule mode and an update stamp, and turns them into an ordered
 * list of candidate prefixes wrapped as LinkInfo. A pick held in memory wins outright. Otherwise
 * GENERAL mode returns the list as stored, and PICK_OVER mode rotates the list so that a pick
 * saved in a SharedPreferences file comes first, but only when the saved stamp equals the current
 * one. setPickPrefix stores the pick and then writes or clears the saved triple depending on the
 * mode, writing whatever stamp setUpdatedAt last set.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IGGServerListModel implements ServerListModel {

	private static final String TAG = "IGGServerListModel";

	/**
	 * Prefixes in the order given to setSal; getPickPrefix reorders copies and never changes this
	 * list.
	 */
	private List<String> sal;

	private IGGSALRuleMode salRuleMode;

	private String updatedAt;

	private String pickPrefix;

	private Context context;

	private String persistentFileName;

	private static final String PICK_PREFIX = "pick_prefix";

	private static final String SAL_RULE_MODE = "sal_rule_mode";

	private static final String UPDATED_AT = "updated_at";

	public IGGServerListModel(Context context, String persistentFileName) {
		this.context = context;
		this.persistentFileName = persistentFileName;
		sal = new ArrayList<String>();
		salRuleMode = IGGSALRuleMode.GENERAL;
	}

	@Override
	public List<LinkInfo> getPickPrefix() {
		// Plain strings are collected here and wrapped as LinkInfo with an undefined timeout at
		// the end.
		List<String> list = new ArrayList<>();
		if (!TextUtils.isEmpty(pickPrefix)) {
			list.add(pickPrefix);
		} else {
			switch (salRuleMode) {
				case GENERAL:
					list.addAll(sal);
					break;

				case PICK_OVER:
					SharedPreferences preferences1 = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
					String updatedAtTmp = preferences1.getString(UPDATED_AT, "");
					// A saved stamp that differs from the current one means the saved pick is
					// ignored; if updatedAt is null this is always the case, since the stored
					// value is at least an empty string.
					if (!updatedAtTmp.equals(updatedAt)) {
						list.addAll(sal);
					} else {
						SharedPreferences preferences2 = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
						String pickPrefixTmp = preferences2.getString(PICK_PREFIX, "");
						if (!TextUtils.isEmpty(pickPrefixTmp)) {
							List<String> list1 = new ArrayList<>();
							boolean isFindPickPrefix = false;
							// Rotates the list so the saved pick leads. For sal [a,b,c,d] with
							// saved pick c, list gets c,d and list1 gets a,b, giving [c,d,a,b]. If
							// the pick is absent, every entry lands in list1 and the original
							// order is kept.
							for (String prefix : sal) {
								if (prefix.equals(pickPrefixTmp)) {
									isFindPickPrefix = true;
								}
								if (!isFindPickPrefix) {
									list1.add(prefix);
								} else {
									list.add(prefix);
								}
							}
							list.addAll(list1);
						} else {
							list.addAll(sal);
						}
					}
					break;
			}
		}
		List<LinkInfo> linkInfo = new ArrayList<>();
		for (String str : list) {
			LogUtils.d(TAG, "getPickPrefix:" + str);
			linkInfo.add(new LinkInfo(str));
		}
		return linkInfo;
	}

	/**
	 * Returns fresh LinkInfo wrappers, so callers cannot change the stored list through them.
	 */
	public List<LinkInfo> getSal() {
		List<LinkInfo> linkInfo = new ArrayList<>();
		for (String str : sal) {
			linkInfo.add(new LinkInfo(str));
		}
		return linkInfo;
	}

	@Override
	public IGGSALRuleMode getSalRuleMode() {
		return salRuleMode;
	}

	@Override
	public String getUpdatedAt() {
		return updatedAt;
	}

	@Override
	public void setPickPrefix(LinkInfo pickPrefix) {
		if (pickPrefix == null) {
			LogUtils.e(TAG, "setPickPrefix pickPrefix is null.");
			return;
		}
		// A null prefix inside a non-null LinkInfo counts as no pick, because getPickPrefix tests
		// it with TextUtils.isEmpty.
		this.pickPrefix = pickPrefix.getPrefix();
		switch (salRuleMode) {
			case GENERAL:
				SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
				String salRuleModeTmp = preferences.getString(SAL_RULE_MODE, "");
				// In GENERAL mode nothing is saved, but a triple left over from an earlier
				// PICK_OVER run is wiped with empty strings so it cannot be applied later.
				if (IGGSALRuleMode.PICK_OVER.name().equals(salRuleModeTmp)) {
					updatePersistentInfo(context, "", "", "");
				}
				break;
			case PICK_OVER:
				updatePersistentInfo(context, this.pickPrefix, salRuleMode.name(), updatedAt);
				break;
		}
	}

	/**
	 * A null argument leaves the list untouched, while an empty list clears it.
	 */
	public void setSal(List<LinkInfo> linkInfo) {
		if (linkInfo != null) {
			sal.clear();
			for (LinkInfo link : linkInfo) {
				sal.add(link.getPrefix());
			}
		}
	}

	public void setSalRuleMode(IGGSALRuleMode salRuleMode) {
		this.salRuleMode = salRuleMode;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	private void updatePersistentInfo(Context context, String pick, String mode, String updated) {
		SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PICK_PREFIX, pick);
		editor.putString(SAL_RULE_MODE, mode);
		editor.putString(UPDATED_AT, updated);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	@Override
	public String toString() {
		return "mode:" + salRuleMode.name() + "\nprefixes:" + sal + "\npersistentFileName:" + persistentFileName + "\n";
	}

}
