/*
 * Shows the password change web page in an IGGWebViewer. Each show closes any viewer that is
 * showing, then builds a new one. Its URL is made from the compatProxy values, and its close icon
 * uses the stored settings. The viewer's dismissal is passed on to the listener. Setter calls take
 * effect at the next show, not on a window already open.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

public class IGGEmailPasswordModificationDialog {

	private static final String TAG = "EmailPasswordModification";
	
	private Context context;
	private IGGWebViewer webViewer;
	private IGGEmailPasswordDialogListener listener;
	private int closeIconVisible;
	private int closeIconResId;
	private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordModificationDefaultCompatProxy();

	public IGGEmailPasswordModificationDialog(Context context) {
		this.context = context;
	}
	
	public void close() {
		// Skips a viewer that was never shown or is already dismissed. The reference is kept, but
		// show replaces it.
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
	
	/**
	 * Determines if close button on the dialog wrapping email authentication web page is visible
	 */
	public void setCloseIconVisible(int visible) {
		this.closeIconVisible = visible;
	}
	
	public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}
	
	/**
	 * 设置事件监听器
	 */
	public void setListener(IGGEmailPasswordDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Show dialog embedded with the password modification page, built from the values of compatProxy.
	 */
	public void show() {
		close();
		webViewer = new IGGWebViewer(context);
		webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		webViewer.setCancelable(true);
		// Values are joined as they come, with no URL encoding, so a null value becomes the text
		// "null".
		webViewer.setUrl("https://passport.example/game/change_password.php?"
				+ "signed_key="+compatProxy.getAccessKey() 
				+ "&gameid="+compatProxy.getGameId() 
				+ "&lang=" + compatProxy.getLang()
				);
		webViewer.setCloseIconVisible(closeIconVisible);
		webViewer.setCloseIconResId(closeIconResId);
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
