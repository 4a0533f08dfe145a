package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordRetrieveDialog {

	private static final String TAG = "EmailPasswordRetrieve";

	private Context context;
	private IGGWebViewer webViewer;
	private IGGEmailPasswordDialogListener listener;
	private int closeIconVisible;
	private int closeIconResId;
	private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();
	
	public IGGEmailPasswordRetrieveDialog(Context context) {
		this.context = context;
	}
	
	public void close() {
		// Does nothing before the first show or after the viewer was dismissed.
		if(webViewer != null && webViewer.isShowing()) {
			webViewer.dismiss();
		}
	}

  /**
   * Customizes the icon of the windowed close button.
   */
	public void setCloseIconResId(int resId) {
		this.closeIconResId = resId;
	}
	
	public void setCloseIconVisible(int visible) {
		this.closeIconVisible = visible;
	}
	
	/**
	 * Replaces the proxy supplying the page parameters. Uses the internal implementation by default.
	 */
	public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}
	
	/**
	 * Listen event from dialog displayed
	 */
	public void setListener(IGGEmailPasswordDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Show dialog embedded with the password reset page, built from the values of compatProxy.
	 */
	public void show() {
		// Built anew on every show, so setter changes made afterwards apply only from the next
		// show.
		close();
		webViewer = new IGGWebViewer(context);
		webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewer.setCancelable(true);
		// Only lang and gameid are sent, so no session is needed. Values are appended without URL
		// encoding.
		webViewer.setUrl("https://passport.example/game/reset_password.php?"
				+ "lang="+compatProxy.getLang() 
				+ "&gameid="+compatProxy.getGameId()
				);
		webViewer.setCloseIconVisible(closeIconVisible);
		webViewer.setCloseIconResId(closeIconResId);
		// Relays every dismiss of the viewer to the listener, if one is set.
		webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
			
			@Override
			public void onClose() {
				if(listener != null) {
					listener.onClose();
				}
			}
		});
		webViewer.show();
	}
}
