/*
 * Builds web page URLs for forum, live chat, payment live chat and customer service. They sit on
 * an HTTPS "goto" base address that is resolved once from the configuration when the singleton is
 * created. Each public method wraps its private URL builder in an SSOTokenURLRequest. If a session
 * exists, it first asks that session for a web SSO token and embeds it. Without a session, or when
 * the token request fails, the URL is built with no token, and the failure case also returns an
 * error. The query strings use the current session's IGG ID and a URL-encoded summary of the app,
 * device, OS and network.
 */
package com.syvitia.sdk;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.sdk.utils.modules.matcher.BaseURLMatcher;
import com.syvitia.sdk.utils.modules.matcher.scheme.HTTPSScheme;
import com.syvitia.sdk.utils.modules.matcher.scheme.IURLScheme;
import com.syvitia.sdk.utils.modules.matcher.service.IURLService;
import com.syvitia.sdk.utils.modules.matcher.service.NormalURLService;
import com.syvitia.util.DeviceUtil;
import com.syvitia.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class IGGURLBundle {
	private String dnsUrl;
	private static IGGURLBundle instance;

	/**
	 * The base address is computed only here, so later changes to the configuration do not reach
	 * an existing instance.
	 */
	private IGGURLBundle() {
		dnsUrl = new HttpsGotoURLMatcher(IGGConfigurationManager.sharedInstance()
				.configuration()).URL();
	}

	/**
	 * Pairs the HTTPS scheme with the "goto" service for BaseURLMatcher to build the base address.
	 */
	private static class HttpsGotoURLMatcher extends BaseURLMatcher {

		public HttpsGotoURLMatcher(IGGConfiguration configuration) {
			super(configuration);
		}

		@Override
		@NonNull
		public IURLScheme scheme() {
			return new HTTPSScheme();
		}

		@Override
		@NonNull
		public IURLService service() {
			return new NormalURLService("goto");
		}
	}

	private String forumURL(String ssoToken) {
		// For game ID "12", IGG ID "34" and no token, this gives base +
		// "/game/forum/12?uid=34&reset_access_mode=1"; a token is inserted as is, before
		// reset_access_mode.
		String url = dnsUrl + "/game/forum/"
				+ IGGConfigurationManager.sharedInstance().configuration().getGameId();
		url += "?uid=" + readIGGId();
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}
		url += "&reset_access_mode=1";

		return url;
	}

	private String getGameInfo() {
		// Builds
		// "version:<name>#<code>;device:<maker>,<model>,<display>;os:android,<release>;network:<state>,"
		// and then UTF-8 URL-encodes it, so ';', '#' and ',' become %3B, %23 and %2C and spaces
		// become '+'. If the encoding fails, "" is returned.
		String info = "";
		info += "version:" + DeviceUtil.getAppVersionName(ModulesManager.getContext());
		info += "#" + DeviceUtil.getAppVersionCode(ModulesManager.getContext());
		info += ";";
		info += "device:" + Build.MANUFACTURER + "," + Build.MODEL + ","
				+ DeviceUtil.getDeviceDisplay(ModulesManager.getContext());
		info += ";";
		info += "os:android," + Build.VERSION.RELEASE;
		info += ";";
		info += "network:" + DeviceUtil.getNetworkState(ModulesManager.getContext());
		info += ",";
		LogUtils.e("getGameInfo", "info:" +info);

		String str = "";
		try {
			str = URLEncoder.encode(info, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			System.err.println(e);
		}
		return str;
	}

	private String livechatURL(String ssoToken) {
		// The IGG ID is sent both as uid and as username, followed by the encoded game info.
		String url = dnsUrl + "/game/livechat/"
				+ IGGConfigurationManager.sharedInstance().configuration().getGameId();
		url += "?uid=" + readIGGId();
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}

		url += "&username=" + readIGGId();
		url += "&game_info=" + getGameInfo();

		url += "&reset_access_mode=1";
		return url;
	}

	private String paymentLivechatURL(String ssoToken) {
		// Same as livechatURL except that "/payment" follows the game ID in the path.
		String url = dnsUrl + "/game/livechat/"
				+ IGGConfigurationManager.sharedInstance().configuration().getGameId() + "/payment";
		url += "?uid=" + readIGGId();
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}
		url += "&username=" + readIGGId();
		url += "&game_info=" + getGameInfo();
		url += "&reset_access_mode=1";
		return url;
	}

	private String readAccessKey() {
		// Returns "" when no session exists, so callers can always concatenate the result.
		if (null == IGGSessionManager.sharedInstance().currentSession()) {
			return "";
		} else {
			return IGGSessionManager.sharedInstance().currentSession()
					.getAccesskey();
		}
	}

	private String readIGGId() {
		// With no session, uid and username end up empty, as in "?uid=&username=".
		if (null == IGGSessionManager.sharedInstance().currentSession()) {
			return "";
		} else {
			return IGGSessionManager.sharedInstance().currentSession()
					.getIGGId();
		}
	}

	private String serviceURL(String ssoToken) {
		// Unlike the other pages, this one sends fixed mobile=1 and login=1 flags, the raw device
		// model, the app version name and an empty l parameter.
		String url = dnsUrl + "/game/service/"
				+ IGGConfigurationManager.sharedInstance().configuration().getGameId();
		url += "?mobile=1";
		url += "&login=1";
		if (!TextUtils.isEmpty(ssoToken)) {
			url += "&sso_token=" + ssoToken;
		}
		url += "&dev_ver=" + Build.MODEL;
		url += "&game_ver=" + DeviceUtil.getAppVersionName(ModulesManager.getContext());// 构建版本
		url += "&game_info=" + getGameInfo();
		url += "&l=";
		url += "&reset_access_mode=1";

		return url;
	}

	public static IGGURLBundle sharedInstance() {
		// The first call builds the instance and so reads the configuration at that moment.
		if (null == instance) {
			instance = new IGGURLBundle();
		}
		return instance;
	}

	public void forumURL(IGGURLBundleListener listener) {
		// The URL arrives through the listener; with no session the callback runs before this
		// method returns.
		new SSOTokenURLRequest() {
			@Override
			protected String buildURL(String ssoToken) {
				return forumURL(ssoToken);
			}
		}.requestURL(listener);
	}

	public void livechatURL(IGGURLBundleListener listener) {
		new SSOTokenURLRequest() {
			@Override
			protected String buildURL(String ssoToken) {
				return livechatURL(ssoToken);
			}
		}.requestURL(listener);

	}

	public void paymentLivechatURL(IGGURLBundleListener listener) {
		new SSOTokenURLRequest() {
			@Override
			protected String buildURL(String ssoToken) {
				return paymentLivechatURL(ssoToken);
			}
		}.requestURL(listener);
	}

	public void serviceURL(IGGURLBundleListener listener) {
		new SSOTokenURLRequest() {
			@Override
			protected String buildURL(String ssoToken) {
				return serviceURL(ssoToken);
			}
		}.requestURL(listener);
	}

	interface URLBundleErrorCodes {
		/**
		 * SSO_FAILED_CODE is the code requestURL attaches when the token request fails.
		 */
		String SSO_FAILED_CODE = "340102";
		String SESSION_MISSING_CODE = "340101";
	}

	public interface IGGURLBundleListener {
		void onComplete(IGGException error, String url);
	}

	/**
	 * Template for the four URL methods: subclasses supply buildURL, and requestURL decides which
	 * token, if any, to pass in.
	 */
	abstract class SSOTokenURLRequest {

		protected abstract String buildURL(String ssoToken);

		protected void requestURL(final IGGURLBundleListener listener) {
			// Without a session there is no token to request, so a URL without a token is returned
			// with no error.
			if (null == IGGSessionManager.sharedInstance().currentSession()) {
				// 没有会话时不带sso_token返回URL
				listener.onComplete(IGGException.noneException(), buildURL(""));
			} else {
				IGGSessionManager.sharedInstance().currentSession()
						.requestSSOTokenForWeb("IGGSDK_URL_BUNDLE", new IGGSession.IGGRequestSSOTokenForWebListener() {

							@Override
							public void onComplete(IGGException error, String ssoToken) {
								// The request's error becomes the cause of a new exception with
								// SSO_FAILED_CODE, and the URL is still built without a token so
								// the caller can open the page.
								if (error.isOccurred()) {
									listener.onComplete(
											IGGException.exception(
													URLBundleErrorCodes.SSO_FAILED_CODE, null, "20", error),
											buildURL(""));
								} else {
									listener.onComplete(IGGException.noneException(), buildURL(ssoToken));
								}
							}
						});
			}
		}
	}
}
