/*
 * Gives the email verification code sender the current session's access key and the configured
 * game id and secret key. Each value is read from the shared session or configuration singleton at
 * the moment it is asked for, and nothing is cached here.
 */
package com.syvitia.sdk.account.emailauthentication.compat;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.account.IGGSessionManager;

/**
 * <p>邮箱验证服务的代理类实现</p>
 *
 */
public class IGGEmailVerficationCodeSenderCompatDefaultProxy implements IGGEmailVerficationCodeSenderCompatProxy {

	@Override
	public String getAccesskey() {
		return IGGSessionManager.sharedInstance().currentSession().getAccesskey();
	}

	@Override
	public String getGameId() {
		return IGGConfigurationManager.sharedInstance().configuration().getGameId();
	}

	@Override
	public String getSecretKey() {
		return IGGConfigurationManager.sharedInstance().configuration().getSecretKey();
	}

}
