/*
 * Shows a full-screen WebView and, on creation, starts an OfferLoader on a new thread, passing it
 * this activity. The most recently created activity is also published in the static instance
 * field.
 */
package com.lanrevan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.lanrevan.data.Billing;
import com.lanrevan.data.BillingBase;

public class BlueADPayActivity extends Activity {

	private static final String TAG = "LanreVan";

	public WebView mWebView;

	BillingBase billing = new Billing(BlueADPayActivity.this, null, "", "",
            "");

	public static BlueADPayActivity instance;

	// Starts the offer loader on a background thread.
	public void initView() {
		Thread thread = new Thread(new OfferLoader(BlueADPayActivity.this));
		thread.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mWebView = new WebView(BlueADPayActivity.this);

		setContentView(mWebView);

		this.initView();

		instance = this;

		Log.i(TAG, "获取offer并显示广告");
	}
}
