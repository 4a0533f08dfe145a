/*
 * Starts binding as soon as it is created: it reads the "account" extra, asks IGGAccountBind to
 * bind that Google Play account, and turns the listener's outcome into an "errorCode" string that
 * goes back to the caller before the activity finishes. A child result for request 1002 retries
 * the bind on RESULT_OK and closes the screen on RESULT_CANCELED.
 */
package com.GALRIVIK.unitylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syvitia.sdk.account.IGGAccountBind;
import com.syvitia.sdk.error.IGGException;

/**
 * This activity is used to bind the GooglePlay account passed in the
 * "account" extra with the IGG ID.
 */
public class BindNewGoogleAccountActivity extends Activity {

	public static final String TAG = "Unity";
	private Toast toast = null;
	String emailSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so that a retry from onActivityResult binds the same account again.
		emailSelected = this.getIntent().getStringExtra("account");
		Log.e(TAG, "emailSelected" + emailSelected);
		bindToGoolePlay();
	}

	/**
	 * Send binding request to IGG server.
	 */
	private void bindToGoolePlay() {
		Log.e("BindNewGoogleAccountActivity", "bindToGoolePlay");
		new IGGAccountBind().bindToGooglePlay(emailSelected,
				this, new IGGAccountBind.BindListener() {

					@Override
					public void onBindFinished(IGGException error,
											   boolean success, boolean conflict,
											   boolean cancelled) {

						// Codes are "0" for success, "2" for a conflict and "1" for any other
						// failure; a cancelled bind sets no result and leaves the activity open.
						if(success){
							returnErrorCode("0");
						}else if(cancelled){
							return;
						}else{
							if(conflict){
								returnErrorCode("2");
							}else{
								returnErrorCode("1");
							}
						}


					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case (1002):
				if (requestCode == 1002
						&& resultCode == RESULT_OK) {
							bindToGoolePlay();
				}else if (resultCode == RESULT_CANCELED) {
					this.finish();
				}
				break;
			default:
				break;
		}
	}

	private void returnErrorCode(String errorCode){
		Intent resultIntent = new Intent();
		Bundle bun = new Bundle();
		bun.putString("errorCode", errorCode);
		resultIntent.putExtras(bun);
		// Failures also come back as RESULT_OK, so callers must read the errorCode extra to learn
		// the outcome.
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
}
