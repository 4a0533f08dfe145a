/*
 * Keeps at most one password change dialog and one password reset dialog, each created on its
 * first show and reused after that. Closing one dismisses it and drops the reference, so the next
 * show builds a new dialog with the context passed then. Every method is synchronized on the
 * manager.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

public class IGGEmailPasswordDialogManager {

	private static IGGEmailPasswordDialogManager  instance;
	private IGGEmailPasswordModificationDialog  modificationDialog;
	private IGGEmailPasswordRetrieveDialog      retrieveDialog;
	
	private static final String  TAG = "EmailPasswordDialogManager";
	
	public synchronized void closeActivedDialog() {
		closePasswordModificationDialog();
		closePasswordRetrieveDialog();
	}
	
	public synchronized void closePasswordModificationDialog() {
		if(modificationDialog != null) {
			modificationDialog.close();
			modificationDialog = null;
		}
	}
	
	public synchronized void closePasswordRetrieveDialog() {
		if(retrieveDialog != null) {
			retrieveDialog.close();
			retrieveDialog = null;
		}
	}
	
	public synchronized void showPasswordModificationDialog(Context context, int closeIconVisible) {
		// The context is used only here. While a dialog is cached, later calls reuse it and ignore
		// the new context.
		if(modificationDialog == null) {
			modificationDialog = new IGGEmailPasswordModificationDialog(context);
		}
		modificationDialog.setCloseIconVisible(closeIconVisible);
		modificationDialog.show();
	}
	
	public synchronized void showPasswordRetrieveDialog(Context context, int closeIconVisible) {
		if(retrieveDialog == null) {
			retrieveDialog = new IGGEmailPasswordRetrieveDialog(context);
		}
		retrieveDialog.setCloseIconVisible(closeIconVisible);
		retrieveDialog.show();
	}
}
