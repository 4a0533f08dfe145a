/*
 * Supplies the password reset page's parameters: no access key (null), the configured game ID and
 * the default locale's language code.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGConfigurationManager;

import java.util.Locale;

public class IGGEmailPasswordRetrieveDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {


	@Override
	public String getAccessKey() {
		return null;
	}

	@Override
	public String getGameId() {
		return IGGConfigurationManager.sharedInstance().configuration().getGameId();
	}

	@Override
	public String getLang() {
		return Locale.getDefault().getLanguage();
	}

}
