/*
 * Supplies the password change page's parameters: the current session's access key, the configured
 * game ID and the default locale's language code, such as "en".
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;

import java.util.Locale;

public class IGGEmailPasswordModificationDefaultCompatProxy implements IGGEmailPasswordDialogCompatProxy {

	@Override
	public String getAccessKey() {
		return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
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
