/*
 * Applies the same selection rules as IGGServerListModel but keeps whole LinkInfo objects, so
 * prefixes carry their timeouts and the saved pick is a JSON string. getPickPrefix returns the
 * in-memory pick alone; otherwise, in PICK_OVER mode with a matching saved stamp, it rotates the
 * list so the saved pick leads. setPickPrefix stores the pick and, depending on the mode, saves it
 * with the mode and stamp or wipes a leftover PICK_OVER record. The private helpers read the
 * preferences file and return empty or null results when there is no context.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerListModelLinkImpl implements ServerListModel {

	private static final String TAG = "IGGServerListModel";

	private List<LinkInfo> sal;

	private IGGSALRuleMode salRuleMode;

	private String updatedAt;

	private LinkInfo pickPrefix;

	private Context context;

	private String persistentFileName;

	private static final String PICK_PREFIX = "pick_prefix";

	private static final String SAL_RULE_MODE = "sal_rule_mode";

	private static final String UPDATED_AT = "updated_at";

	public ServerListModelLinkImpl(Context context, String persistentFileName) {
		this.context = context;
		this.persistentFileName = persistentFileName;
		sal = new ArrayList<>();
		salRuleMode = IGGSALRuleMode.GENERAL;
	}

	@Override
	public List<LinkInfo> getPickPrefix() {
		List<LinkInfo> list = new ArrayList<>();
		// Any non-null LinkInfo counts as a pick, even one with an empty prefix.
		if (pickPrefix != null) {
			list.add(pickPrefix);
		} else {
			switch (salRuleMode) {
				case GENERAL:
					list.addAll(sal);
					break;

				case PICK_OVER:
					String updatedAtTmp = getUpdatedAtTmp();
					// A saved stamp that differs from updatedAt, or a missing context (which
					// yields an empty string), means the full list is used.
					if (!updatedAtTmp.equals(updatedAt)) {
						list.addAll(sal);
					} else {
						// Null when nothing is saved, the saved text is malformed, or there is no
						// context; in those cases the list is kept as is.
						LinkInfo pickLinkTmp = getPickLink();
						if (pickLinkTmp != null) {
							List<LinkInfo> list1 = new ArrayList<>();
							boolean isFindPickPrefix = false;
							for (LinkInfo link : sal) {
								// Matching uses both prefix and timeout. For sal [a/1000, b/1000]
								// with saved b/2000 nothing matches and the order stays [a, b];
								// with saved b/1000 the result is [b, a].
								if (link.equals(pickLinkTmp)) {
									isFindPickPrefix = true;
								}
								if (!isFindPickPrefix) {
									list1.add(link);
								} else {
									list.add(link);
								}
							}
							list.addAll(list1);
						} else {
							list.addAll(sal);
						}
					}
					break;

				default:
					LogUtils.e(TAG, "Unknown Type:" + salRuleMode);
					break;
			}
		}
		for (LinkInfo link : list) {
			LogUtils.d(TAG, "getPickPrefix:" + link.toString());
		}
		return list;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it change this model.
	 */
	public List<LinkInfo> getSal() {
		return sal;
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
		// The pick is stored before the switch, so getPickPrefix returns it whatever happens in
		// the switch.
		this.pickPrefix = pickPrefix;
		switch (salRuleMode) {
			case GENERAL:
				SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
				String salRuleModeTmp = preferences.getString(SAL_RULE_MODE, "");
				// Only a record left by PICK_OVER is wiped; if none is saved, nothing is written.
				if (IGGSALRuleMode.PICK_OVER.name().equals(salRuleModeTmp)) {
					clearPersistentInfo();
				}
				break;

			case PICK_OVER:
				updatePersistentInfo(pickPrefix, salRuleMode.name(), updatedAt);
				break;

			default:
				LogUtils.e(TAG, "Unknown Type:" + salRuleMode);
				break;
		}
	}

	public void setSal(List<LinkInfo> linkInfo) {
		if (linkInfo != null) {
			sal.clear();
			sal.addAll(linkInfo);
		}
	}

	public void setSalRuleMode(IGGSALRuleMode salRuleMode) {
		this.salRuleMode = salRuleMode;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	private void updatePersistentInfo(LinkInfo pick, String mode, String updated) {
		SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PICK_PREFIX, pick.toPersistenceData());
		editor.putString(SAL_RULE_MODE, mode);
		editor.putString(UPDATED_AT, updated);
		editor.commit();
	}

	/**
	 * Writes empty strings rather than removing keys; getPickLink then gets null from
	 * createFromData.
	 */
	private void clearPersistentInfo() {
		SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(PICK_PREFIX, "");
		editor.putString(SAL_RULE_MODE, "");
		editor.putString(UPDATED_AT, "");
		editor.commit();
	}

	private LinkInfo getPickLink() {
		if (context == null) {
			LogUtils.e(TAG, "context is null.");
			return null;
		}
		SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
		return LinkInfo.createFromData(preferences.getString(PICK_PREFIX, ""));
	}

	private String getUpdatedAtTmp() {
		if (context == null) {
			LogUtils.e(TAG, "context is null.");
			return "";
		}
		SharedPreferences preferences = context.getSharedPreferences(persistentFileName, Context.MODE_PRIVATE);
		return preferences.getString(UPDATED_AT, "");
	}

	@Override
	public String toString() {
		return "mode:" + salRuleMode.name() + "\nprefixes:" + sal + "\npersistentFileName:" + persistentFileName + "\n";
	}

}
