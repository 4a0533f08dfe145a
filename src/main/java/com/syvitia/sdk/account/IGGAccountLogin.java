/*
 * Runs every sign-in route of the SDK: restoring a stored session, guest login by device
 * identifier, third-party logins (Facebook, WeChat, Amazon, VK, Twitter, Line, Instagram, Google
 * Play, Huawei), phone number and email login, and IGG account login and registration. Each route
 * fills a request from the shared IGGSDK instance (game id, device id) plus the caller's
 * credentials and sends it through a service class. Its asynchronous callback then either builds a
 * session with IGGAccountSession.quickCreate and stores it in the static
 * IGGAccountSession.currentSession, or invalidates that session and reports an error. Most routes
 * turn service failures into route-specific outer errors through a mapping method.
 * ACCESS_KEY_EXPIRED_IN is shared state: it is sent as the key keep time and drives getExpireTime,
 * which stamps every session this class creates.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGAppProfile;
import com.syvitia.sdk.IGGDeviceStorage;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.account.iggpassport.IGGAccountAuthentication;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.DeviceUuidStore;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;
import com.syvitia.sdk.service.request2.IGGLogin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class provides guest login, registered account(email, phone number, third party login account etc) login, etc.
 */

public class IGGAccountLogin {
	/** Access key expiration time. This value will be set to 30 days. */
	public static int ACCESS_KEY_EXPIRED_IN = 60 * 60 * 24 * 30;
	/**
	 * Log tag used only by login(); the other methods log under literal tags.
	 */
	public static final String TAG = "IGGLogin";

	/**
	 * Automatically login in with the previously stored access key, guest or third party. This option may throw exception.
	 * @param aLoginListener The login finished callback
	 * @param aLoginDelegate The delegate instance to provide third party account info, etc.
	 */
	public void login(final com.syvitia.sdk.account.IGGLoginListener aLoginListener, IGGLoginDelegate aLoginDelegate) {
		// The restored session decides the path below, and its login type and validity are read
		// without a null check, so restoreAsCurrent must return an object.
		Log.i(TAG, "Attempt to restore session from local storage");
		IGGAccountSession session = IGGAccountSession.restoreAsCurrent();

		// A Facebook token from the delegate takes priority over the stored session. If the stored
		// session is not a Facebook one, or belongs to another Facebook user id, it is invalidated
		// and a fresh Facebook login replaces the restore. A matching Facebook session falls
		// through to the validity check below.
		if (aLoginDelegate != null) {
			IGGFaceBookPlatformAccessToken fbToken = aLoginDelegate.thirdPlatformAccessToken();
			if (fbToken != null) {
				if (session.getLoginType() != IGGSDKConstant.IGGLoginType.FACEBOOK) {
					IGGAccountSession.invalidateCurrentSession();
					loginWithFacebook(fbToken.getUserID(), fbToken.getTokenString(), aLoginListener);
					return;
				} else if (!fbToken.getUserID().equals(session.getThirdPlatformId())) {
					IGGAccountSession.invalidateCurrentSession();
					loginWithFacebook(fbToken.getUserID(), fbToken.getTokenString(), aLoginListener);
					return;
				}
			}
		}

		// A valid stored session is not reported at once; verifyIfNeed decides whether to check it
		// and answers through onSessionExpired, the only callback overridden here.
		if (session.isValid()) {
			Log.i(TAG, "Session fetched from local storage is valid:");
			session.dumpToLogCat();
			session.verifyIfNeed(new IGGAccountSession.IGGSessionListener() {
				@Override
				public void onSessionExpired(final boolean isSSOAccount, final boolean localSessionExcepitonOccured, final IGGAccountSession sessionVerified) {
					// Despite the callback name, either outcome can follow. SSO accounts or a
					// local session error report onLocalSessionExpired with true, so the caller
					// must sign in again; any other case counts as a successful restore, and the
					// last login time is recorded after the caller is notified.
					if (isSSOAccount || localSessionExcepitonOccured) {
						aLoginListener.onLocalSessionExpired(true, sessionVerified);

					} else {
						aLoginListener.onLoginFinished(IGGException.noneException(), sessionVerified);
						IGGAppProfile.sharedInstance().updateLastLoginTime();
					}
				}
			});

		} else {
			// With no valid stored session this falls back to a guest login keyed by the device;
			// an exception thrown while starting it becomes an error callback with a null session.
			Log.i(TAG, "Session fetched from local storage is valid. Trying to login as guest with device identifier");
			try {
				this.loginAsGuest(new IGGDeviceGuest(), aLoginListener);
			} catch (Exception e) {
				aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110101", "10", 1001), null);
			}
		}
	}

	/**
	 * Login as guest. This option may throw exception.
	 * @param aGuest IGGGuest instance to provide guest info, etc. If a guest has never logged in before, IGG server will create a IGG account bounded to this device. <br/>
          guestIdentitifer: The String identifier of guest(must be provided). If it is empty, an exception will be returned.
	 * @param aLoginListener The login finished callback
	 */
	public void loginAsGuest(IGGGuest aGuest, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// The stored device UID is a JSON string. It is read up front because both the fallback
		// for a failing guest and the uuid update after a successful login write back to this same
		// storage.
		IGGDeviceStorage deviceStorage = new IGGDeviceStorage(IGGSDK.sharedInstance().getApplication());
		String uid =  deviceStorage.currentDeviceUID();

		IGGLoginInfo loginInfo = new IGGLoginInfo();
		String guestIdentitifer = null;
		try {
			// If the guest cannot supply an identifier, the id is rebuilt from the stored device
			// UID JSON instead of failing.
			guestIdentitifer = aGuest.getIdentifier();

		} catch (Exception e) {
			e.printStackTrace();
			IGGSDK.IGGDeviceIdInfo deviceIdInfo = IGGSDK.IGGDeviceIdInfo.fromJson(uid);
			guestIdentitifer = deviceIdInfo.toGuestDeviceId();
		}

		// Fall back to a stored uuid when no guest identifier is available
		if (guestIdentitifer == null || guestIdentitifer.equals("")) {
			Log.i("loginAsGuest", "uuid as deviceid ");
			DeviceUuidStore deviceUuidStore = new DeviceUuidStore(IGGSDK.sharedInstance().getApplication());
			IGGSDK.IGGDeviceIdInfo deviceIdInfo = new IGGSDK.IGGDeviceIdInfo();
			deviceIdInfo.uuid = deviceUuidStore.getUuid();
			guestIdentitifer = deviceIdInfo.toGuestDeviceId();
			// Persisting the new device info matters: the success path below reads
			// getDeviceRegisterId() to store a server-issued uuid, and the Google Play route reads
			// it for its guest id.
			deviceStorage.setDeviceUID(deviceIdInfo.toJson());
			IGGSDK.sharedInstance().setDeviceRegisterId(deviceIdInfo);
		}

		// Only empty here if even the uuid-based id is empty; then no request is sent and the
		// callback gets a null session.
		if (guestIdentitifer != null && !guestIdentitifer.equals("")) {
			loginInfo.setGuest(guestIdentitifer);
		} else {
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110204", "10", 1005), null);
			return;
		}
		// The expiry string is computed before the request, so it reflects the time of sending,
		// not of the reply.
		final String expireTime = getExpireTime();
		Log.i("GuestLoginOperation", "expireTime：" + expireTime);
		loginInfo.setKey(System.currentTimeMillis() + ""); // 毫秒
		// The keep time is sent in seconds (2,592,000 for 30 days), while getExpireTime turns the
		// same value into milliseconds for the local expiry.
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		new IGGLoginService().guestLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGException error,
					Map<String, Object> result) {
				// A service failure is mapped through mapGuestLoginError and the current session
				// is cleared, so a failed guest login never leaves an older session in place.
				if (error.isOccurred()) {
					aLoginListener.onLoginFinished(mapGuestLoginError(error), IGGAccountSession.invalidateCurrentSession());
				} else {
					String login = (String) result.get("login");
					// Reply fields are read as strings; the login flag must be exactly "1", and
					// any other value is reported as a failure with the session cleared.
					if (!login.equals("1")) { // Login failed
						aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110205", "10",
								200005), IGGAccountSession.invalidateCurrentSession());

					} else { // Login succeed
						String iggId = (String) result.get("IggId");
						// An empty IggId counts as failure even when the flag says success,
						// because a session cannot be built without it.
						if (iggId.equals("")) { // IggId is empty--it will terminate the process.
							aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110206", "10",
									200006), IGGAccountSession.invalidateCurrentSession());

						} else {
							// The session is bound only when hasbind equals "1"; guest sessions
							// carry empty strings for the third-party token and id.
							IGGAccountSession.currentSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GUEST, result.get("IggId").toString(),
									(String) result.get("AccessKey"), ((String) result.get("hasbind")).equals("1"), expireTime, "", "");

							String uuid = (String) result.get("uuid");
							// A server-returned uuid replaces the one in the registered device
							// info and is saved both inside the device UID JSON and in
							// DeviceUuidStore, the store that the empty-id fallback above reads
							// from.
							if (uuid != null && !uuid.equals("")) {
								IGGSDK.IGGDeviceIdInfo deviceInfo = IGGSDK.sharedInstance().getDeviceRegisterId();
								deviceInfo.uuid = uuid;
								deviceStorage.setDeviceUID(deviceInfo.toJson());
								DeviceUuidStore deviceUuidStore = new DeviceUuidStore(IGGSDK.sharedInstance().getApplication());
								deviceUuidStore.saveUuid(uuid);
							}

							// The current session is set before the callback, so the listener can
							// read IGGAccountSession.currentSession as well as its argument.
							IGGAppProfile.sharedInstance().updateLastLoginTime();
							aLoginListener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
						}
					}
				}
			}
		});
	}

	private IGGException mapGuestLoginError(IGGException exception) {
		// Wraps a service error in the guest route's outer error, keeping the original code as the
		// underlying exception. The code must be a decimal integer string, since Integer.parseInt
		// throws NumberFormatException otherwise. Example: "4000" or "6000" gives
		// exception("110202", "32") wrapping exception("4000"); "5000" or "5001" give "110203";
		// any other number, such as "1234", gives "110201".
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110203", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110203", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110202", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110201", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with facebook third account. This option may throw exception.
	 * @param id The facebook user id.
	 * @param accesstoken The facebook access token string which can be accquied from facebook SDK APIs. It will be used as platform key.
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithFacebook(String id, final String accesstoken,
									final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Unlike the other third-party routes, Facebook sends the token through setRdAccessKey
		// with flag 1 on a dedicated service call, and the resulting session keeps both token and
		// user id; login() later compares that stored id with the delegate's user id.
		final IGGLoginInfo loginInfo = new IGGLoginInfo();
		final String expireTime = getExpireTime();
		Log.i("GuestLoginOperation", "expireTime：" + expireTime);
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setRdAccessKey(accesstoken); // Facebook user access token
		loginInfo.setPlatformId(id); // Facebook user ID
		loginInfo.setType("Facebook"); // Third party business type
		loginInfo.setFlag(1);

		try {
			new IGGLoginService().thirdFacebookAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
					// On success the session is always marked bound and stores the submitted token
					// and user id as third-party token and platform id.
					if (error.isNone()) {
						IGGAccountSession.currentSession = IGGAccountSession.quickCreate(
								IGGSDKConstant.IGGLoginType.FACEBOOK,
								(String) result.get("IggId"),
								result.get("AccessKey").toString(), true,
								expireTime, accesstoken, id);
						aLoginListener.onLoginFinished(IGGException.noneException(),IGGAccountSession.currentSession);

					} else {
						aLoginListener.onLoginFinished(mapFacebookLoginError(error), IGGAccountSession.invalidateCurrentSession());
					}
				}
			});

		} catch (Exception e) {
			// Only exceptions thrown while starting the request land here; asynchronous failures
			// arrive through the listener's error argument. The session argument is null and the
			// current session is left as it was.
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110303", "20",
					200001), null);
		}
	}

	private IGGException mapFacebookLoginError(IGGException exception) {
		// Same shape as mapGuestLoginError with the Facebook outer codes: "5000" and "5001" give
		// "110303", "4000" and "6000" give "110302", and any other number gives "110301".
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110303", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110303", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110302", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110301", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with wechat third account. This option may throw exception.
	 * @param accesstoken The WeChat access token string which can be accquied from WeChat SDK APIs.
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithWeChat(String accesstoken, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// WeChat sends the token as an auth code with no platform id; the platform user id comes
		// back from the server as platformUid.
		final IGGLoginInfo loginInfo = new IGGLoginInfo();

		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("WeChat"); // Third party business type
		loginInfo.setAuthCode(accesstoken);
		final String expireTime = getExpireTime();
		Log.i("loginWithWeChat", "expireTime：" + expireTime);
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		try {
			new IGGLoginService().thirdWechatAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
					if (error.isNone()) {
						// The session keeps no third-party token (null) but stores the returned
						// platformUid, and the raw wechat_info value is attached as the extra map;
						// a missing wechat_info becomes a null entry.
						IGGAccountSession accountSession = IGGAccountSession.quickCreate(
								IGGSDKConstant.IGGLoginType.WECHAT, (String) result.get("IggId"),
								result.get("AccessKey").toString(), true,
								expireTime, null, (String) result.get("platformUid"));

						HashMap<String, String> extra = new HashMap<String, String>();
						extra.put("wechat_info", (String) result.get("wechat_info"));
						accountSession.setExtra(extra);
						IGGAccountSession.currentSession = accountSession;
						aLoginListener.onLoginFinished(IGGException.noneException(),IGGAccountSession.currentSession);

					} else {
						aLoginListener.onLoginFinished(mapWeChatLoginError(error), IGGAccountSession.invalidateCurrentSession());
					}
				}
			});

		} catch (Exception e) {
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110403", "20",
					200001), null);
		}
	}

	private IGGException mapWeChatLoginError(IGGException exception) {
		// WeChat outer codes: "110403" for 5000 and 5001, "110402" for 4000 and 6000, "110401"
		// otherwise, each wrapping the original code.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110403", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110403", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110402", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110401", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with Amazon third account. This option may throw exception.
	 * @param accesstoken The Amazon access token string which can be accquied from Amazon SDK APIs.
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithAmazon(String accesstoken, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Amazon follows the WeChat shape without the extra map: token as auth code, type
		// "Amazon", platform id taken from the reply.
		final IGGLoginInfo loginInfo = new IGGLoginInfo();

		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Amazon"); // Third party business type
		loginInfo.setAuthCode(accesstoken);
		final String expireTime = getExpireTime();
		Log.i("loginWithAmazon", "expireTime：" + expireTime);
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		try {
			new IGGLoginService().thirdAmazonAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
				@Override
				public void onLoginOperationFinished(IGGException error,Map<String, Object> result) {
					if (error.isNone()) {
						IGGAccountSession accountSession = IGGAccountSession.quickCreate(
								IGGSDKConstant.IGGLoginType.AMAZON,
								(String) result.get("IggId"),
								result.get("AccessKey").toString(), true,
								expireTime, null, (String) result.get("platformUid"));

						IGGAccountSession.currentSession = accountSession;
						aLoginListener.onLoginFinished(IGGException.noneException(),IGGAccountSession.currentSession);

					} else {
						aLoginListener.onLoginFinished(mapAmazonLoginError(error),IGGAccountSession.invalidateCurrentSession());
					}
				}
			});

		} catch (Exception e) {
			// Built directly rather than through IGGExceptionUtils: outer "110503" of category
			// "20" wrapping a plain exception with code "200001".
			IGGException amazonError = IGGException.exception("200001");
			aLoginListener.onLoginFinished(IGGException.exception("110503", "20").underlyingException(amazonError), null);
		}
	}

	private IGGException mapAmazonLoginError(IGGException exception) {
		// Amazon outer codes: "110503" for 5000 and 5001, "110502" for 4000 and 6000, "110501"
		// otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110503", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110503", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110502", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110501", "10").underlyingException(result);
			break;
		}
		return result;
	}


	/**
	 * Login with VK third account. This option may throw exception.
	 * @param authKey The VK access token string which can be accquied from VK SDK APIs. It will be used as platform key.
	 * @param accountID The VK user id.
	 * @param aLoginListener The login finished callback
	 */
	public void loginVKAccount(String authKey, String accountID,
			final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Input checks run before any request: a null or empty token is reported as "110604" and a
		// null or empty id as "110605", both with a null session and the current session left
		// untouched.
		if (authKey == null || authKey.equals("")) {
			aLoginListener.onLoginFinished(
							IGGExceptionUtils.instantiatedIGGException(
									"110604",
									"20",
									200001), null);
			return;
		}
		if (accountID == null || accountID.equals("")) {
			aLoginListener.onLoginFinished(
							IGGExceptionUtils.instantiatedIGGException(
									"110605",
									"20",
									200001), null);
			return;
		}

		final String authKey2 = authKey;
		HashMap<String, String> params = new HashMap<String, String>();
		// The request carries the current session's access key, so
		// IGGAccountSession.currentSession must already be non-null when this is called.
		params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		params.put("platform_key", authKey);
		params.put("platform_id", accountID);
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());

		// VK goes through a generic CGI GET to "/vk/connect" on the URL built by
		// IGGURLHelper.getWeChatAPI, not through IGGLoginService, so the reply JSON is parsed
		// here.
		new IGGService().CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"),
						params, new IGGService.CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException error, JSONObject responseDataAsJSON, String unparsedResponseData) {
						// Service failures map through mapVKLoginError and clear the current
						// session.
						if (error.isOccurred()) {
							aLoginListener.onLoginFinished(
									mapVKLoginError(error),IGGAccountSession.invalidateCurrentSession());
							return;
						}

						Log.e("LoginVKAccount","====================================");
						String errCode = null;
						try {
							// errCode arrives as a string and is parsed as an int. 0 means
							// success; any other value, say 7, is reported as "110601" wrapping 7
							// with a null session, and the current session stays as it was.
							errCode = responseDataAsJSON.getString("errCode");
							Log.i("LoginVKAccount", "errCode:" + errCode);
							String codeDescription = responseDataAsJSON.getString("errStr");
							Log.i("LoginVKAccount", "codeDescription:" + codeDescription);

							int code = Integer.parseInt(errCode);
							switch (code) {
							case 0: {
								// The account data sits under result, in an object keyed "0". The
								// session is bound only when hasbind is exactly "1", and it keeps
								// the submitted VK token and the returned platformUid.
								JSONObject data = responseDataAsJSON.getJSONObject("result").getJSONObject("0");
								String igg_id = data.getString("iggid");
								String platformUid = data.getString("platformUid");
								String hasBindStr = data.getString("hasbind");
								Boolean hasBind = false;
								if (hasBindStr != null && hasBindStr.equals("1")) {
									hasBind = true;
								}
								String access_key = data.getString("access_key");

								IGGAccountSession.currentSession = IGGAccountSession.quickCreate(
										IGGSDKConstant.IGGLoginType.VK,
										igg_id, access_key, hasBind,
										getExpireTime(), authKey2, platformUid);
								aLoginListener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);
								break;
							}
							default: {
								aLoginListener.onLoginFinished(
										IGGExceptionUtils
												.instantiatedIGGException(
														"110601",
														"20",
														code), null);
								break;
							}
							}
						} catch (JSONException e) {
							// A missing field or malformed JSON ends here with "110603" wrapping
							// 200003 and a null session.
							e.printStackTrace();
							aLoginListener
									.onLoginFinished(
											IGGExceptionUtils
													.instantiatedIGGException(
															"110603",
															"20",
															200003),
											null);
						}
					}

				});
	}

	private IGGException mapVKLoginError(IGGException exception) {
		// VK outer codes: "110603" for 5000 and 5001, "110602" for 4000 and 6000, "110601"
		// otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110603", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110603", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110602", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110601", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with mobile number, this method can only be invoked after verification code has been requested.
	 * @param aPhontNo The phone number.
	 * @param aVerificationCode The verification code
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithMobilePhoneNumber(String aPhontNo, String aVerificationCode, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Only forwards: error and session come from IGGMobilePhoneNumberAuthentication unchanged,
		// and this method does not set currentSession itself.
		IGGMobilePhoneNumberAuthentication authentication = new IGGMobilePhoneNumberAuthentication();
		authentication.loginWithMobilePhoneNumber(aPhontNo, aVerificationCode, new IGGMobilePhoneNumberAuthentication.LoginWithMobilePhoneNumberListener() {
			@Override
			public void onComplete(IGGException aError, IGGAccountSession aSession) {
				aLoginListener.onLoginFinished(aError,aSession);
			}
		});
	}

	/**
	 * Create a IGGMobilePhoneNumberVerficationCodeSender instance to get mobile phone number sent verification code.
	 * @param aPhontNo The phone number.
	 * @return an IGGMobilePhoneNumberVerficationCodeSender instance
	 */
	public IGGMobilePhoneNumberVerficationCodeSender verificationCodeSenderOfMobilePhoneNumberLogin(String aPhontNo) {
		// Each call returns a new sender bound to one phone number and the LOGIN scene.
		IGGMobilePhoneNumberVerficationCodeSender sender = new IGGMobilePhoneNumberVerficationCodeSender();
		sender.init(aPhontNo,IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType.LOGIN);
		return sender;
	}

	/**
	 * Login with twitter third account. This option may throw exception.
	 * @param authKey The Twitter access token string which can be accquied from Twitter SDK APIs. It will be used as platform key.
	 * @param accountID The twitter user id.
	 * @param accountSecret The twitter user secret.
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithTwitterAccount(final String authKey, String accountID, String accountSecret, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Same input checks as VK with the Twitter codes "110704" and "110705"; the secret is not
		// checked and may be null.
		if (authKey == null || authKey.equals("")){
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110704",
					"20",
					200001), null);
			return;
		}
		if (accountID == null || accountID.equals("")){
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110705",
					"20",
					200001), null);
			return;
		}
		final IGGLoginInfo loginInfo = new IGGLoginInfo();

		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Twitter"); // Third party business type
		loginInfo.setAuthCode(authKey);
		loginInfo.setPlatformId(accountID);
		loginInfo.setPlatformSecret(accountSecret);

		final String expireTime = getExpireTime();
		Log.i("loginWithWeChat", "expireTime：" + expireTime);
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		try {
			// Twitter, Line and Instagram all use thirdAccountCommonLogin; they differ only in the
			// type string, in whether a secret is sent, and in Instagram's empty extra map.
			new IGGLoginService().thirdAccountCommonLogin(loginInfo, new IGGLoginService.LoginOperationListener() {

				@Override
				public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
					if (error.isNone()) {
						// The session stores no token (null) and takes the platform id from the
						// reply's platformUid rather than the submitted accountID.
						IGGAccountSession accountSession = IGGAccountSession
								.quickCreate(IGGSDKConstant.IGGLoginType.TWITTER,
														(String) result.get("IggId"), result.get("AccessKey").toString(), true,
														expireTime, null, (String) result.get("platformUid"));

						IGGAccountSession.currentSession = accountSession;

						aLoginListener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);

					} else {
						aLoginListener.onLoginFinished(mapTwitterLoginError(error), IGGAccountSession.invalidateCurrentSession());
					}
				}
			});

		} catch (Exception e) {
			// Shares the outer code "110701" with the default branch of mapTwitterLoginError,
			// wrapping 200001.
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110701", "20",
							200001), null);
		}
	}

	private IGGException mapTwitterLoginError(IGGException exception) {
		// Twitter outer codes: "110703" for 5000 and 5001, "110702" for 4000 and 6000, "110701"
		// otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110703", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110703", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110702", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110701", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with line third account. This option may throw exception.
	 * @param authKey The Line access token string which can be accquied from Line SDK APIs. It will be used as platform key.
	 * @param accountID The line user id.
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithLineAccount(final String authKey, String accountID, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Input checks with the Line codes "111204" and "111205"; no secret is sent on this route.
		if (authKey == null || authKey.equals("")){
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("111204",
					"20",
					200001), null);
			return;
		}
		if (accountID == null || accountID.equals("")){
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("111205",
					"20",
					200001), null);
			return;
		}
		final IGGLoginInfo loginInfo = new IGGLoginInfo();

		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Line"); // Third party business type
		loginInfo.setAuthCode(authKey);
		loginInfo.setPlatformId(accountID);
		final String expireTime = getExpireTime();
		Log.i("loginWithLineAccount", "expireTime：" + expireTime);
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		try {
			new IGGLoginService().thirdAccountCommonLogin(loginInfo, new IGGLoginService.LoginOperationListener() {

				@Override
				public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
					if (error.isNone()) {
						// As with Twitter, the platform id on the session is the reply's
						// platformUid, not the submitted accountID.
						IGGAccountSession accountSession = IGGAccountSession.quickCreate(
								IGGSDKConstant.IGGLoginType.LINE,
								(String) result.get("IggId"), result.get("AccessKey").toString(), true, expireTime, null, (String) result.get("platformUid"));
						IGGAccountSession.currentSession = accountSession;
						aLoginListener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);

					} else {
						aLoginListener.onLoginFinished(mapLineLoginError(error), IGGAccountSession.invalidateCurrentSession());
					}
				}
			});

		} catch (Exception e) {
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("111201", "20", 200001), null);
		}
	}

	private IGGException mapLineLoginError(IGGException exception) {
		// Line outer codes: "111203" for 5000 and 5001, "111202" for 4000 and 6000, "111201"
		// otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("111203", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("111203", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("111202", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("111201", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with instagram third account. This option may throw exception.
	 * @param authKey The instagram access token string which can be accquied from Instagram SDK APIs. It will be used as platform key.
	 * @param accountID The instagram user id.
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithInstagramAccount(final String authKey, String accountID, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// Input checks with the Instagram codes "110804" and "110805".
		if (authKey == null || authKey.equals("")){
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110804",
					"20",
					200001), null);
			return;
		}
		if (accountID == null || accountID.equals("")) {
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110805",
					"20",
					200001), null);
			return;
		}
		final IGGLoginInfo loginInfo = new IGGLoginInfo();

		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Instagram"); // Third party business type
		loginInfo.setAuthCode(authKey);
		loginInfo.setPlatformId(accountID);

		final String expireTime = getExpireTime();
		Log.i("loginWithWeChat", "expireTime：" + expireTime);
		loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
		try {
			new IGGLoginService().thirdAccountCommonLogin(loginInfo, new IGGLoginService.LoginOperationListener() {

				@Override
				public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
					if (error.isNone()) {
						IGGAccountSession accountSession = IGGAccountSession.quickCreate(
								IGGSDKConstant.IGGLoginType.INSTAGRAM,
								(String) result.get("IggId"), result.get("AccessKey").toString(), true, expireTime, null, (String) result.get("platformUid"));
						// An empty extra map is attached, so this session carries an extra map
						// with no entries.
						accountSession.setExtra(new HashMap<String, String>());

						IGGAccountSession.currentSession = accountSession;
						aLoginListener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession);

					} else {
						aLoginListener.onLoginFinished(mapInstagramLoginError(error), IGGAccountSession.invalidateCurrentSession());
					}
				}
			});

		} catch (Exception e) {
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("110801", "20", 200001), null);
		}
	}

	private IGGException mapInstagramLoginError(IGGException exception) {
		// Instagram outer codes: "110803" for 5000 and 5001, "110802" for 4000 and 6000, "110801"
		// otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("110803", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("110803", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("110802", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("110801", "10").underlyingException(result);
			break;
		}
		return result;
	}

	/**
	 * Login with google play account. This option may call startActivityForResult(Intent, int). This option may throw exception.
	 * @param accountName Google Play account name.
	 * @param activity The activity used to call startActivityForResult
	 * @param switchLoginListener The login finished callback
	 */
	public void loginWithGooglePlay(String accountName, Activity activity,
			final SwitchLoginListener switchLoginListener) {
		// The token fetch blocks, so it runs on an AsyncTask; this method returns at once and the
		// listener is called later from onPostExecute. The single null argument to execute is not
		// used.
		new GooglePlayLoginTask<>(accountName, activity, switchLoginListener).execute((Void) null);
	}

	private static class GooglePlayLoginTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

		private Activity activity;
		private String accountName;
		private SwitchLoginListener switchLoginListener;

		public GooglePlayLoginTask(String accountName, Activity activity, SwitchLoginListener switchLoginListener) {
			super();
			this.accountName = accountName;
			this.activity = activity;
			this.switchLoginListener = switchLoginListener;
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Runs off the main thread. A token is requested for the profile and email scopes,
			// then dropped from the local token cache with invalidateToken while the string itself
			// is still returned, so the next fetch gets a fresh token instead of a cached one.
			String accountTocken = null;
			try {
				// 获取token
				Log.i("loginWithGooglePlay", accountName + "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email" + activity.getApplicationContext());
				accountTocken = GoogleAuthUtil.getToken(activity.getApplicationContext(), accountName, "oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");
				Log.i("loginWithGooglePlay", "get google play account token");
				GoogleAuthUtil.invalidateToken(activity.getApplicationContext(), accountTocken);
				Log.i("loginWithGooglePlay", "GoogleAuthUtil.invalidateToken");
				return accountTocken;
			} catch (GooglePlayServicesAvailabilityException e) {
				Log.e("loginWithGooglePlay", "GooglePlayServicesAvailabilityException: " + e.getMessage());
			} catch (UserRecoverableAuthException e) {
				// When user action is needed, the recovery screen is started with request code
				// 1001 and a marker string is returned; onPostExecute recognises it and stops, so
				// no result reaches the listener for this attempt.
				activity.startActivityForResult(e.getIntent(), 1001);
				return "UserRecoverableAuthException";
			} catch (GoogleAuthException e) {
				Log.e("loginWithGooglePlay", "GoogleAuthException: " + e.getMessage());
			} catch (IOException e) {

				Log.e("loginWithGooglePlay", "IOException: " + e.getMessage());
			} catch (IllegalArgumentException e) {

				Log.e("loginWithGooglePlay", "IllegalArgumentException: " + e.getMessage());
			} catch (SecurityException e) {

				Log.e("loginWithGooglePlay", "SecurityException: " + e.getMessage());
				e.printStackTrace();
			} catch (Exception e) {
				Log.e("loginWithGooglePlay", "Exception: " + e.getMessage());
				e.printStackTrace();
			}
			// Every other exception type falls through to here; onPostExecute reports the null
			// result as "110904" wrapping 200003.
			Log.i("loginWithGooglePlay", "========null========");
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread with three outcomes: null means the fetch failed and is
			// reported as an error, the marker string returns silently, and any other string is a
			// token that is exchanged for an IGG session.
			if (result != null) {
				final String googleToken = (String) result;
				if (googleToken.equals("UserRecoverableAuthException")) {
					return;
				} else {
					IGGLoginInfo loginInfo = new IGGLoginInfo();
					loginInfo.setGooglePlusToken(googleToken); // GooglePlus accesstoken
					Log.i("loginWithGooglePlay", "IGGSDK.sharedInstance().getDeviceRegisterId(): " + IGGSDK.sharedInstance().getDeviceRegisterId());
					// The guest device id comes from the registered device info, so IGGSDK must
					// already hold one (the uuid fallback in loginAsGuest sets it, for example);
					// the Google token and device id go out together.
					loginInfo.setGuest(IGGSDK.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
					loginInfo.setKey(System.currentTimeMillis() + ""); // 毫秒
					loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
					loginInfo.setKeepTime(ACCESS_KEY_EXPIRED_IN);
					final String expireTime = getExpireTime();

					try {
						new IGGLoginService().thirdAccountLogin(loginInfo, new IGGLoginService.LoginOperationListener() {
							@Override
							public void onLoginOperationFinished(IGGException error, Map<String, Object> result) {
								if (error.isNone()) {
									String loginFlag = (String) result.get("login");
									IGGException loginResultError = IGGException.noneException();
									// Only the flag "1" creates a session. For any other flag the
									// callback carries a login error, together with the
									// invalidated session.
									if (loginFlag.equals("1")) {
										HashMap<String, String> extra = new HashMap<String, String>();
										// The Google account name is kept in the session's extra
										// map under "email"; the session has empty token and
										// platform id strings.
										extra.put("email", accountName);

										IGGAccountSession accountSession = IGGAccountSession.quickCreate(IGGSDKConstant.IGGLoginType.GOOGLE_PLAY, (String) result.get("IggId"),
												result.get("AccessKey").toString(), true, expireTime, "",
												"");
										accountSession.setExtra(extra);

										IGGAccountSession.currentSession = accountSession;
										// Every call to this listener in this class passes false
										// for isMergedIntoLocalAccount. The last login time is
										// updated only after the listener returns.
										switchLoginListener.onSwitchLoginFinished(loginResultError, IGGAccountSession.currentSession, false);
										IGGAppProfile.sharedInstance().updateLastLoginTime();

									} else { // Login failed
										switchLoginListener.onSwitchLoginFinished(IGGException.exception("110901", "10"), IGGAccountSession.invalidateCurrentSession(), false);
									}

								} else {
									switchLoginListener.onSwitchLoginFinished(mapGooglePlayLoginError(error), IGGAccountSession.invalidateCurrentSession(), false);
								}
							}
						});

					} catch (Exception e) {
						// Failure to start the request; the session argument is null here, while
						// the asynchronous failure paths pass the invalidated session.
						switchLoginListener.onSwitchLoginFinished(IGGExceptionUtils.instantiatedIGGException("110901", "10",
										200010), null, false);
						e.printStackTrace();
					}
				}
			} else { // null == token
				switchLoginListener.onSwitchLoginFinished(IGGExceptionUtils.instantiatedIGGException("110904",
								"10", 200003), null, false);
			}
		}

		private IGGException mapGooglePlayLoginError(IGGException exception) {
			// Google Play outer codes: "110903" for 5000 and 5001, "110902" for 4000 and 6000,
			// "110901" otherwise; "110901" is also the error for a login flag other than "1".
			IGGException result = IGGException.exception(exception.getCode());
			switch (Integer.parseInt(exception.getCode())) {
			case 5000:
				result = IGGException.exception("110903", "20").underlyingException(result);
				break;

			case 5001:
				result = IGGException.exception("110903", "20").underlyingException(result);
				break;

			case 4000:
			case 6000:
				result = IGGException.exception("110902", "32").underlyingException(result);
				break;

			default:
				result = IGGException.exception("110901", "10").underlyingException(result);
				break;
			}
			return result;
		}
	}

	/**
	 * Login with IGG account. This option may throw exception.
	 * @param username The IGG account name
	 * @param password The IGG account password
	 * @param loginListener The login finished callback
	 */
	public void loginWithIGGAccount(String username,String password,final IGGLoginListener loginListener) {
		/* Build params */
		HashMap<String, String> params = new HashMap<String, String>();
		// Name and password go out as the form fields m_name and m_pass; the keep time is sent in
		// seconds from ACCESS_KEY_EXPIRED_IN.
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		params.put("m_name", username);
		params.put("m_pass", password);
		params.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));
		final String expireTime = getExpireTime();

		IGGServiceRequest.Builder reqBuilder = new IGGServiceRequest.Builder();
		// The POST goes to the UMS rule's "/public/igg_login" path with short_code=1 already in
		// the path, as a flat structure with no extra headers.
		reqBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
				IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS,"/public/igg_login?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException error,
							JSONObject responseJSONResult, String unparsedResponseData) {
						// Service failures report the generic code "B000" with null info, after
						// mapping the service code through mapIGGLoginError.
						if (error.isOccurred()) {
							loginListener.onLoginFinished(mapIGGLoginError(error), IGGAccountSession.invalidateCurrentSession(), "B000",null);
						} else {
							try {
								int login = responseJSONResult.getInt("login");
								// 1：登录成功
								if (login != 1) {
									// A refused login parses the raw reply again to read
									// shortErrCode. Example: 5 or 6 gives code "B101" and outer
									// error "111004" wrapping 101; 7 gives code "7" and "111001"
									// wrapping 7. The session is cleared in both cases.
									JSONObject errorDic = new JSONObject(unparsedResponseData);
									int errorCode = errorDic.getInt("shortErrCode");
									String code = "B000";
									IGGException loginError;
									switch (errorCode) {
									case 5:
									case 6:
										code = "B101";
										loginError = IGGExceptionUtils.instantiatedIGGException("111004", "10", 101);
										break;
									default:
										code = errorCode+"";
										loginError = IGGExceptionUtils.instantiatedIGGException("111001", "10", errorCode);
										break;
									}
									loginListener.onLoginFinished(loginError, IGGAccountSession.invalidateCurrentSession(), code,"");

								} else {
									// iggid is converted with toString, so either a JSON number or
									// a string works.
									final String iggId  = responseJSONResult.get("iggid").toString();
									final String accesskey = (String) responseJSONResult.get("access_key");
									IGGAccountSession.currentSession = IGGAccountSession.quickCreate(
											IGGSDKConstant.IGGLoginType.IGG, iggId, accesskey, true,expireTime, "", "");

									// The session is stored before the callback, which gets code
									// "0" and empty info; the last login time is updated after it
									// returns.
									loginListener.onLoginFinished(IGGException.noneException(), IGGAccountSession.currentSession, "0","");
									IGGAppProfile.sharedInstance().updateLastLoginTime();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Missing fields or unparseable JSON end here: "111003" wrapping
								// 1001, with the underlying exception's code as errorCode and the
								// parser message as errorInfo.
								IGGException error2 = IGGExceptionUtils.instantiatedIGGException("111003", "10", 1001);
								loginListener.onLoginFinished(error2, IGGAccountSession.invalidateCurrentSession(), error2.getUnderlyingException().getCode(), e.getMessage());
							}
						}
					}
				});
		// The request is only sent here, after the builder has the listener; the legacy CGI
		// request type matches the flat form body built above.
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(reqBuilder.build(), new IGGCGIServiceLegacyRequest());
	}


	private IGGException mapIGGLoginError(IGGException exception) {
		// IGG account outer codes: "111003" for 5000 and 5001, "111002" for 4000 and 6000,
		// "111001" otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
		case 5000:
			result = IGGException.exception("111003", "20").underlyingException(result);
			break;

		case 5001:
			result = IGGException.exception("111003", "20").underlyingException(result);
			break;

		case 4000:
		case 6000:
			result = IGGException.exception("111002", "32").underlyingException(result);
			break;

		default:
			result = IGGException.exception("111001", "10").underlyingException(result);
			break;
		}
		return result;
	}

	private IGGAccountEmailAuthentication createEmailAuthentication() {
		// The proxy answers lazily: secret key, access key and game id are read from IGGSDK and
		// the current session each time the email code asks, not captured now, so they follow
		// later session changes; the current session must be non-null whenever the access key is
		// asked for.
		IGGAccountEmailAuthentication emailAuthentication = new IGGAccountEmailAuthentication(IGGSDK.sharedInstance().getApplication());
		emailAuthentication.setCompatProxy(new IGGEmailVerficationCodeSenderCompatProxy() {
			@Override
			public String getSecretKey() {
				return IGGSDK.sharedInstance().getSecretKey();
			}

			@Override
			public String getAccesskey() {
				return IGGAccountSession.currentSession.getAccesskey();
			}

			@Override
			public String getGameId() {
				return IGGSDK.sharedInstance().getGameId();
			}
		});
		return emailAuthentication;
	}

	/**
	 * Login with email. This option may throw exception.
	 * @param email email or IGG account
	 * @param password The password
	 * @param loginListener The login finished callback
	 */
	@Deprecated
	public void loginWithEmail(String email, String password, final IGGLoginListener loginListener) {
		// The listener gets the error's own code and message as errorCode and errorInfo, on
		// success as well as on failure.
		IGGAccountEmailAuthentication authentication = createEmailAuthentication();
		authentication.loginWithEmail(email, password, new IGGAccountEmailAuthentication.IGGLoginEmailAccountListener() {
			@Override
			public void onLogin(IGGException error, IGGAccountSession session) {
				loginListener.onLoginFinished(error, session, error.getCode(), error.getMessage());
			}
		});
	}

	/**
	 * Create account and login with email. This option may throw exception.
	 * @param aEmail email or IGG account
	 * @param aPassword The password
	 * @param aPasswordConfirmation The password confirmation
	 * @param loginListener The login finished callback
	 */
	@Deprecated
	public void createAccountAndLoginWithEmail(String aEmail,String aPassword,String aPasswordConfirmation, final IGGLoginListener loginListener) {
		// Same adapter as loginWithEmail; the confirmation is passed through without a check here.
		IGGAccountEmailAuthentication authentication = createEmailAuthentication();
		authentication.createAccountAndLoginWithEmail(aEmail,aPassword, aPasswordConfirmation, new IGGAccountEmailAuthentication.IGGLoginEmailAccountListener() {
			@Override
			public void onLogin(IGGException error, IGGAccountSession session) {
				loginListener.onLoginFinished(error, session, error.getCode(), error.getMessage());
			}
		});
	}

	public void setLoginBehavior(IGGPassportLoginBehavior _behavior){
		// The passport authentication object is created on first need and shared by both setters
		// and getIGGAccountAuthentication, so a behavior or auditing flag set before the first get
		// stays on the returned instance.
		if(accountAuthentication == null) {
			accountAuthentication = new IGGAccountAuthentication();
		}
		accountAuthentication.setBehavior(_behavior);
	}

	public void setGameAudting(boolean _auditing){
		// Same creation on first need as setLoginBehavior, so the order of the two setters does
		// not matter.
		if(accountAuthentication == null) {
			accountAuthentication = new IGGAccountAuthentication();
		}
		accountAuthentication.setGameAudting(_auditing);
	}

	/**
	 * Null until one of the three methods around it first needs it; one instance per
	 * IGGAccountLogin.
	 */
	private IGGAccountAuthentication accountAuthentication;

	/**
	 * Returns the IGG passport authentication, creating it on first use.
	 */
	public IGGAccountAuthentication getIGGAccountAuthentication() {
		if(accountAuthentication == null) {
			accountAuthentication = new IGGAccountAuthentication();
		}
		return accountAuthentication;
	}


	/**
	 * Login with huawei account. This option may throw exception.
	 * @param huaweiAuthenticationProfile The Huawei account profile acquired from Huawei account
	 * @param aLoginListener The login finished callback
	 */
	public void loginWithHuaweiAccount(final IGGHuaweiAuthenticationProfile huaweiAuthenticationProfile, final com.syvitia.sdk.account.IGGLoginListener aLoginListener) {
		// A null profile or one with an empty player id is rejected before any request, with
		// "111204" wrapping 200001.
		if(huaweiAuthenticationProfile != null && !TextUtils.isEmpty(huaweiAuthenticationProfile.getPlayerId())) {
			final IGGLogin login = new IGGLogin();
			// The profile is tagged with the Huawei platform name before it is sent; this changes
			// the caller's object.
			huaweiAuthenticationProfile.setPlatform(IGGSDKConstant.ThirdAccountType.HUAWEI.getName());

			login.loginWithThirdPartyAccount(huaweiAuthenticationProfile, new com.syvitia.sdk.account.IGGLoginListener() {
				@Override
				public void onLoginFinished(IGGException error, IGGAccountSession session) {
					if (error.isNone()) {
						if (aLoginListener != null) {
							aLoginListener.onLoginFinished(error, session);
						}
					} else {
						String code = error.getUnderlyingException().getCode();
						// Underlying code "42203" triggers a second request that creates the
						// account and logs in with the same profile on the same IGGLogin, and its
						// outcome goes to the caller unchanged. Any other error, and every
						// success, is forwarded as received.
						if (code != null && code.equals("42203")) {
							login.createAndLoginWithThirdPartyAuthorization(huaweiAuthenticationProfile, new com.syvitia.sdk.account.IGGLoginListener() {
								@Override
								public void onLoginFinished(IGGException error, IGGAccountSession session) {
									if (aLoginListener != null) {
										aLoginListener.onLoginFinished(error, session);
									}
								}

								// Local-session expiry notices are ignored on both nested
								// listeners.
								@Override
								public void onLocalSessionExpired(boolean isThirdAccount, IGGAccountSession invalidatedSession) {}
							});
						} else {
							aLoginListener.onLoginFinished(error, session);
						}
					}
				}

				@Override
				public void onLocalSessionExpired(boolean isThirdAccount, IGGAccountSession invalidatedSession) {}
			});

		} else {
			aLoginListener.onLoginFinished(IGGExceptionUtils.instantiatedIGGException("111204", "20", 200001), null);
		}
	}

	public void registerIGGAccount(String name, String password, String email, IGGRegisterListener listener) {
		// Convenience overload with autoLogin false, so it never changes the current session.
		registerIGGAccount(name, password, email, false, listener);
	}

	public void registerIGGAccount(String name, String password, String email, boolean autoLogin, final IGGRegisterListener listener) {
		// The password is sent as both m_pass and m_pass2, the second as its confirmation; the
		// keep time is in seconds as for login.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		params.put("m_name", name);
		params.put("m_pass", password);
		params.put("m_pass2", password);
		params.put("email", email);
		params.put("m_keeptime", String.valueOf(ACCESS_KEY_EXPIRED_IN));
		final String expireTime = getExpireTime();


		IGGServiceRequest.Builder reqBuilder = new IGGServiceRequest.Builder();
		reqBuilder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(
				IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS,"/public/igg_register?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException error,
										   JSONObject responseJSONResult, String unparsedResponseData) {
						if (error.isOccurred()) {
							// A service failure reports uid "0" with null code and info, after
							// mapping through mapRegisterError.
							listener.onRegisterFinished(mapRegisterError(error), "0",null,null);
						} else {
							try {
								int login = responseJSONResult.getInt("login");
								// 1：注册成功
								if (login != 1) {
									// Refusal codes come from the raw reply. Example: shortErrCode
									// 2 or 3 gives "B101", 5 gives "B102", 8 or 9 gives "B103", 11
									// to 13 give "B104", and 4 gives "4". The outer error is
									// always "111904" wrapping shortErrCode.
									JSONObject errorDic = new JSONObject(unparsedResponseData);
									int errorCode = errorDic.getInt("shortErrCode");
									String code ="B000";
									switch (errorCode) {
									case 8:
									case 9:
										code = "B103";
										break;
									case 2:
									case 3:
										code = "B101";
										break;
									case 5:
										code = "B102";
										break;
									case 11:
									case 12:
									case 13:
										code = "B104";
										break;
									default:
										code = String.valueOf(errorCode);
										break;
									}
									IGGException registerError = IGGExceptionUtils.instantiatedIGGException("111904", "10", errorCode);
									listener.onRegisterFinished(registerError, "0", code, "");
									return;

								} else {
									// With autoLogin the new account becomes the current session
									// at once; without it only the iggid is returned and the
									// current session is untouched. The expiry was computed before
									// the request.
									if (autoLogin) {
										final String iggId  = responseJSONResult.get("iggid").toString();
										final String accesskey = (String) responseJSONResult.get("access_key");
										IGGAccountSession.currentSession = IGGAccountSession.quickCreate(
												IGGSDKConstant.IGGLoginType.IGG, iggId, accesskey, true,expireTime, "", "");
									}
									// The iggid is read here even without autoLogin, so a reply
									// lacking it ends in the JSONException branch.
									listener.onRegisterFinished(IGGException.noneException(), responseJSONResult.get("iggid").toString(), "0", "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Parse failures report "111903" wrapping 1001, code "B001", and
								// the parser message.
								IGGException registerError =  IGGExceptionUtils.instantiatedIGGException("111903", "10", 1001);
								listener.onRegisterFinished(registerError, "0", "B001", e.getMessage());
							}
						}
					}
				});
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(reqBuilder.build(), new IGGCGIServiceLegacyRequest());

	}


	private IGGException mapRegisterError(IGGException exception) {
		// Registration outer codes: "111903" for 5000 and 5001, "111902" for 4000 and 6000,
		// "111901" otherwise.
		IGGException result = IGGException.exception(exception.getCode());
		switch (Integer.parseInt(exception.getCode())) {
			case 5000:
				result = IGGException.exception("111903", "20").underlyingException(result);
				break;

			case 5001:
				result = IGGException.exception("111903", "20").underlyingException(result);
				break;

			case 4000:
			case 6000:
				result = IGGException.exception("111902", "32").underlyingException(result);
				break;

			default:
				result = IGGException.exception("111901", "10").underlyingException(result);
				break;
		}
		return result;
	}

	/**
	 * Local expiry stamp: now plus ACCESS_KEY_EXPIRED_IN seconds. The seconds are widened to long
	 * before multiplying, so 2,592,000 s becomes 2,592,000,000 ms with no int overflow. The output
	 * is "yyyy-MM-dd HH:mm:ss" in the device's default time zone with Locale.US digits; the field
	 * is public and not final, so changing it also changes the keep time sent to the server.
	 */
	public static String getExpireTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		long pastTime = new Date().getTime();
		long expire = ACCESS_KEY_EXPIRED_IN;
		pastTime += (expire * 1000);
		String date = sdf.format(pastTime);
		return date;
	}

	/**
	 * The login finished callback of IGG account and email login.
	 */
	public interface IGGLoginListener {

		/**
		 * Called when login request finished
		 * @param error IGGException
		 * @param session IGGAccountSession of login result
		 * @param errorCode error code
		 * @param errorInfo error info
		 */
		void onLoginFinished(IGGException error,IGGAccountSession session,String errorCode,String errorInfo);
	}

	/**
	 * Result callback for the Google Play route; unlike IGGLoginListener it has no errorCode or
	 * errorInfo and adds a merge flag. Inside this class the simple name IGGLoginListener means
	 * the nested four-argument interface, which is why the package's two-argument listener is
	 * written with its full name.
	 */
	public interface SwitchLoginListener {

		/**
		 * Called when login request finished
		 * @param error IGGException
		 * @param session IGGAccountSession of login result
		 * @param isMergedIntoLocalAccount whether the third account is merged into local account
		 */
		void onSwitchLoginFinished(IGGException error,IGGAccountSession session, boolean isMergedIntoLocalAccount);
	}

	/** Types of login, describe types of supported third party */
	public interface IGGLoginTypeNames {
		/**
		 * These values match the literal type strings passed to setType by the Facebook, WeChat,
		 * Amazon, Twitter, Line and Instagram routes above, which use literals rather than these
		 * constants.
		 */
		String AMAZON = "Amazon";
		String FACEBOOK = "Facebook";
		String GUEST = "Guest";
		String GOOGLE_PLAY = "GooglePlay";
		String LINE = "Line";
		String INSTAGRAM = "Instagram";
		String TWITTER = "Twitter";
		String WECHAT = "WeChat";
		String VK = "VK";
		String IGG = "IGG"; // IGG account
		String PHONE_NO = "phone_no";
	}

	/**
	 * Register result callback; uid is "0" on every failure path in registerIGGAccount.
	 */
	public interface IGGRegisterListener {
		/**
		 * 注册完成回调
		 * @param error 注册结果
		 * @param uid 注册成功返回的iggid
		 * @param errorCode 注册失败的错误码
		 * @param errorInfo 注册失败的错误信息
		 */
		void onRegisterFinished(IGGException error,String uid,String errorCode,String errorInfo);
	}


}
