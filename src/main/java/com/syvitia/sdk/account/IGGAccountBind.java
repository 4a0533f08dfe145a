/*
 * Links the current account session to other sign-in identities (email, a device key, a new or
 * existing named account, tokens from outside platforms, a phone number and a passport login) and
 * reports each outcome through a listener. Most methods fill a parameter map, send it through a
 * service-request builder or a login service, and in the finish callback split transport failures
 * from server replies. Transport failures pass through a private converter, one per method, whose
 * switch wraps the raw code in a method-specific code. Server replies are read from a short error
 * code, a return or success value and sometimes a nested result object. Many paths read the access
 * key from IGGAccountSession.currentSession, and several set its bind flag on success; the lazily
 * created passport manager is shared by setLoginBehavior, bindIGGPassport and onActivityResult.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportTokenResult;
import com.syvitia.sdk.account.iggpassport.listener.IGGPassportLoginManagerRequestTokenListener;
import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.account.verificationcode.IGGMobilePhoneNumberVerficationCodeSender;
import com.syvitia.sdk.bean.IGGLoginInfo;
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
import com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile;
import com.syvitia.util.MD5;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides constants, the only state is the passport manager. Every bind call creates its own
 * request, service or login object, so separate calls share nothing held here except the session
 * they read.
 */
public class IGGAccountBind {
	private static final String TAG = "IGGAccountBind";
	public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	/**
	 * Passed to startActivityForResult when fetching the Google token throws a user-recoverable
	 * error, so the caller's activity can recognise that result; this class's own onActivityResult
	 * only forwards to the passport manager.
	 */
	public static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	public static final int REQUEST_CODE_GOOGLEAUTHEXCEPTION = 1003;
	/**
	 * Stays null until setLoginBehavior or bindIGGPassport creates it. While it is null,
	 * onActivityResult does nothing.
	 */
	private IGGPassportLoginManager passportLoginManager;


	/**
	 * Receives the outcome of checkHasBindEmail. Every failure path reports false with an empty
	 * mask, and the mask is filled only when the server says an email is bound.
	 */
	@Deprecated
	public static interface IGGCheckHasBindEmailListener {
		/**
		 * @param bIfSuccess
		 *            是否已经绑定邮箱
		 * @param emailWithMask
		 *            保密显示的email
		 */
		public void onResult(IGGException exeception, boolean bIfSuccess, String emailWithMask);
	}


	/**
	 * 检查是否已经绑定邮箱
	 *
	 * @param signedKey
	 * @param gameId
	 * @param listener {@linkplain IGGCheckHasBindEmailListener }
	 */
	@Deprecated
	public void checkHasBindEmail(String signedKey, String gameId, final IGGCheckHasBindEmailListener listener) {

		// The server finds the player by the signed key and game id, which go into the POST form
		// as given. Neither value is checked for null or empty here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_key", signedKey);
		params.put("m_game_id", gameId);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		// The path is resolved under the UMS rule. The reply is then expected to carry a
		// shortErrCode field, which the callback parses before anything else.
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
				.getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
									  IGGRuleType.UMS,
									  "/public/checkHasEmail"+ "?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						// A transport failure never reaches the JSON branch; its raw code goes
						// through toCheckHasBindEmailException. For example a raw 4000 becomes
						// 111602 with the original as its underlying exception.
						if (exception.isOccurred()) {// 网络出错
							listener.onResult(toCheckHasBindEmailException(exception), false, "");

						} else {// 网络完成
							try {
								// getString throws JSONException when shortErrCode is absent,
								// which sends control to the catch below and reports 111603 with
								// 401.
								String shortErrCode = response.getString("shortErrCode");
								Log.i(TAG, "shortErrCode:" + shortErrCode);
								int errCode = Integer.parseInt(shortErrCode);
								// Only code zero means the request was served. Any other value
								// becomes error 111604 carrying the server's code, with false and
								// an empty mask.
								if (errCode == 0) {
									JSONObject result = response.getJSONObject("result");
									String returnCode = result.getString("return");
									Log.i(TAG, "check result:" + returnCode);
									IGGException noneException = IGGException.noneException();

									// A null return value is reported exactly like a parse
									// failure, as 111603 with 401.
									if (returnCode == null) {
										listener.onResult(IGGExceptionUtils.instantiatedIGGException("111603", "20", 401), false, "");
										return;
									}

									// Only "1" means an email is bound, and only then is
									// emailWithMask read. Any other value reports not bound with
									// an empty mask and still no error; for example return "0"
									// gives (none, false, "").
									if (returnCode.equals("1")) {
										// 该亲已经绑定邮箱
										String emailWithMask = result.getString("emailWithMask");
										listener.onResult(noneException, true, emailWithMask);

									} else {
										listener.onResult(noneException, false, "");
									}

								} else {
									IGGException iggException = IGGExceptionUtils.instantiatedIGGException("111604", "10", errCode);
									listener.onResult(iggException, false, "");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// Reached for a missing shortErrCode, result object, return field
								// or, when bound, emailWithMask; all share 111603 with 401.
								listener.onResult(IGGExceptionUtils.instantiatedIGGException(
										"111603", "20", 401), false, "");
							}
						}
					}
				});

		// The listener is attached before build, so it is part of the request. The result reaches
		// the caller only through that listener; this method returns nothing.
		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	// 转化请求错误为绑定错误。
	private IGGException toCheckHasBindEmailException(IGGException exception) {

		// The first exception holds only the raw code; each branch keeps it as the underlying
		// exception of the new one, so callers can still read the transport code.
		IGGException error = IGGException.exception(exception.getCode());

		// The transport code must be a decimal integer string, because the switch works on its int
		// value.
		int errCode = Integer.parseInt(exception.getCode());
		// Two pairs of codes get their own mapping and everything else takes the default. Example:
		// raw 5001 gives 111603 with "20", while raw 404 gives 111601 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111602", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111603", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("111601", "10").underlyingException(error);
			break;
		}

		return error;
	}


	/**
	 * On success both bind methods pass a null mask. A mask is filled only for server code 27,
	 * where the reply may carry the already bound address.
	 */
	@Deprecated
	public static interface IGGBindEmailListener {

		/**
		 * @param exception
		 * @param bIfSuccess
		 * @param emailWithMask
		 *            保密显示的email
		 */
		public void onBind(IGGException exception, boolean bIfSuccess, String emailWithMask);
	}


	/**
	 * 绑定邮箱密码
	 *
	 * @param signedKey
	 * @param email
	 * @param gameId
	 * @param password
	 * @param listener {@linkplain IGGBindEmailListener}
	 */
	@Deprecated
	public void bindEmailWithPassword(String signedKey, String email, String gameId, String password, final IGGBindEmailListener listener) {
		// All four values go into the POST form unchanged; nothing is trimmed or checked here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_key", signedKey);
		params.put("email", email);
		params.put("m_game_id", gameId);
		params.put("password", password);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		// Sent to bindEmailAccount under the UMS rule, with the same legacy CGI call and
		// shortErrCode reply shape as checkHasBindEmail.
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
				.getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
						IGGRuleType.UMS,
						"/public/bindEmailAccount"+ "?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						// Transport failures go through toBindEmailException, and the mask is null
						// on that path.
						if (exception.isOccurred()) {// 网络出错
							listener.onBind(toBindEmailException(exception), false, null);
						} else {// 网络完成
							try {
								String shortErrCode = response.getString("shortErrCode");
								Log.i(TAG, "shortErrCode:" + shortErrCode);
								int errCode = Integer.parseInt(shortErrCode);

								// Zero is the only success code. The listener then gets
								// noneException, true and a null mask, since this reply is not
								// read for an address.
								if (errCode == 0) {

									listener.onBind(IGGException.noneException(), true, null);

								} else {
									// The error is built from the server code before the code 27
									// check, so every non-zero code reaches the listener as 111608
									// with that code.
									IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
											                            "111608", "10", errCode);
									String emailWithMask = null;

									// For code 27 alone the reply's result object is read for the
									// bound address. If the key is missing the mask stays null; if
									// the result object itself is missing, JSONException goes to
									// the catch.
									if (errCode == 27) {// 该用户已经绑定邮箱
										JSONObject result = response.getJSONObject("result");

										if (result.has("emailWithMask")) {
											emailWithMask = result.getString("emailWithMask");
										}

										iggException = IGGExceptionUtils.instantiatedIGGException("111608", "10", errCode);
									}

									listener.onBind(iggException, false, emailWithMask);

								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A missing shortErrCode, or a missing result object on code 27,
								// is reported as 111607 with 401 and a null mask.
								listener.onBind(IGGExceptionUtils.instantiatedIGGException("111607", "20", 401), false,
										null);
								return;
							}
						}
					}
				});

		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindEmailException(IGGException exception) {

		// As in the other converters, the raw code is kept as the underlying exception in every
		// branch here.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 6000 gives 111606 with "32"; raw 5000 gives 111607 with "20"; anything
		// else, such as 300, gives 111605 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111606", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111607", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("111605", "10").underlyingException(error);
			break;
		}

		return error;
	}


	/**
	 * 通过验证码绑定邮箱
	 *
	 * @param signedKey
	 * @param email
	 * @param gameId
	 * @param password
	 * @param verificationCode 验证码
	 * @param listener {@linkplain IGGBindEmailListener}
	 */
	@Deprecated
	public void bindEmailWithVerificationCode(String signedKey,
											  String email,
											  String gameId,
											  String password,
											  String verificationCode,
	                                          final IGGBindEmailListener listener) {
		// Same form as bindEmailWithPassword plus the code field, sent to the bindEmail path
		// instead.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_key", signedKey);
		params.put("email", email);
		params.put("m_game_id", gameId);
		params.put("password", password);
		params.put("code", verificationCode);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
				.getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
						IGGRuleType.UMS,
						"/public/bindEmail"+ "?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						// Transport failures use toBindEmailWithVerificationCodeException, so
						// these codes differ from the password variant even for the same raw code.
						if (exception.isOccurred()) {// 网络出错
							listener.onBind(toBindEmailWithVerificationCodeException(exception), false, null);

						} else {// 网络完成
							try {
								String shortErrCode = response.getString("shortErrCode");
								Log.i(TAG, "shortErrCode:" + shortErrCode);
								int errCode = Integer.parseInt(shortErrCode);

								if (errCode == 0) {

									listener.onBind(IGGException.noneException(), true, null);

								} else {
									// Every non-zero code becomes 111612 with the server code;
									// code 27 also reads the bound address when the reply has one.
									IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
											"111612", "10", errCode);
									String emailWithMask = null;

									if (errCode == 27) {// 该用户已经绑定邮箱
										JSONObject result = response.getJSONObject("result");

										if (result.has("emailWithMask")) {
											emailWithMask = result.getString("emailWithMask");
										}

										iggException = IGGExceptionUtils.instantiatedIGGException("111612", "10", errCode);
									}

									listener.onBind(iggException, false, emailWithMask);
								}

							} catch (JSONException e) {
								e.printStackTrace();
								// A missing field in the reply becomes 111611 with 401 and a null
								// mask.
								listener.onBind(IGGExceptionUtils.instantiatedIGGException("111611", "20", 401), false,
										null);
								return;
							}
						}
					}
				});

		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindEmailWithVerificationCodeException(IGGException exception) {

		// The raw code is kept as the underlying exception in each branch.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 4000 gives 111610 with "32", raw 5001 gives 111611 with "20", others give
		// 111609 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111610", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111611", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("111609", "10").underlyingException(error);
			break;
		}

		return error;
	}


	/**
	 * The errCode argument is a status string chosen by this class: "0" bound, "1" not matched,
	 * "400" transport failure, "401" server or parse error. cmd carries the key, the server's
	 * return value or a message, depending on the path.
	 */
	public static interface CheckDeviceIDBindListener {
		public void onBindFinished(IGGException exception, boolean bIfSuccess, String errCode, String cmd);
	}


	/**
	 * 检查deviceid 是否已经绑定，根据bkey;
	 *
	 * @param bKey String.
	 * @param listener {@linkplain CheckDeviceIDBindListener}
	 */
	public void checkDeviceIDBind(final String bKey, final CheckDeviceIDBindListener listener) {
		// s_type is fixed to guest for every lookup, and the key is logged before it is sent.
		HashMap<String, String> params = new HashMap<String, String>();
		Log.i(TAG, "checkDeviceIDBind b_key:" + bKey);
		params.put("b_key", bKey);
		params.put("s_type", "guest");

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
					.getServiceURLBuilder(IGGSDK.sharedInstance()
					.getApplication(),
					IGGRuleType.UMS,
					"/public/GetMIDBy3rdId"+ "?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						// Transport failures report status "400" with an empty cmd, after
						// conversion by toCheckDeviceIDBindException.
						if (exception.isOccurred()) {// 网络出错
							listener.onBindFinished(toCheckDeviceIDBindException(exception), false, "400", "");
							return;

						} else {// 网络完成
							String cmd = "";
							try {
								String shortErrCode = response.getString("shortErrCode");
								Log.i("checkDeviceIDBind", "shortErrCode:" + shortErrCode);
								int errCode = Integer.parseInt(shortErrCode);
								if (errCode == 0) {
									// The result is nested as result, then key "0". Example:
									// {"shortErrCode":"0","result":{"0":{"return":"0"}}} gives
									// (none, true, "0", bKey), so on success cmd is the key that
									// was checked.
									JSONObject result = response.getJSONObject("result").getJSONObject("0");
									String returnCode = result.getString("return");
									Log.i("checkDeviceIDBind", "check result:" + returnCode);
									IGGException iggException = IGGException.noneException();

									if (returnCode != null && returnCode.equals("0")) {
										listener.onBindFinished(iggException, true, "0", bKey); // success
									} else {
										// Any other return value is reported as status "1" with
										// that raw value as cmd, still with noneException.
										listener.onBindFinished(iggException, false, "1", returnCode);
									}

								} else {
									// The server's own code is not forwarded; every non-zero code
									// becomes 111501 with 401, status "401" and cmd "server
									// error".
									cmd = "server error";
									listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException(
											"111501",
											"10", 401), false, "401", "server error");
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Log.e(TAG, cmd);
								// A missing shortErrCode, result object or return field lands here
								// as 111503 with 401 and status "401".
								listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("111503", "20", 401), false, "401", "The errCode field is missing within the JSON object");
								return;
							}
						}
					}
				});

		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	// 转化请求错误为绑定错误。
	private IGGException toCheckDeviceIDBindException(IGGException exception) {

		// The raw code becomes the underlying exception of whichever code the switch picks.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 6000 gives 111502 with "32", raw 5000 gives 111503 with "20", and any other
		// code gives 111501 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111502", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111503", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("111501", "10").underlyingException(error);
			break;
		}

		return error;
	}

	/**
	 * Used by bindAssessKeytoDevice; errCode there is the server code as a string, "1" on success,
	 * "400" on transport failure or "16" on a parse failure.
	 */
	public static interface BindDeviceListener {
		public void onBindFinished(IGGException exception, boolean bIfSuccess, String errCode, String cmd);
	}

	public void bindAssessKeytoDevice(String gameAssessKey, String deviceID, final BindDeviceListener listener) {
		String kMDataSignAlgorithmKey = IGGSDK.sharedInstance().getEnhancedSecretKey();
		MD5 md5 = new MD5();
		// m_key is the current time in milliseconds written as a decimal string. It is both mixed
		// into the signature and sent, so the same string can be rebuilt from the form.
		String m_key = System.currentTimeMillis() + "";
		// 签名使用当前会话的access key，而不是传入的参数
		String ddata_string = IGGAccountSession.currentSession.getAccesskey() + deviceID + kMDataSignAlgorithmKey + m_key + "guest";

		// m_data is the MD5 of access key, device id, enhanced secret, m_key and "guest" joined
		// with no separator, for example key K, device D, secret S and time T hash "KDSTguest".
		// Locale.US keeps the hex lowercase whatever the device locale.
		String m_data_sign = md5.getMD5ofStr(ddata_string).toLowerCase(Locale.US);

		// signed_key is the same session access key used in the signature, and m_game_id comes
		// from the SDK instance, so the form and the signed string agree.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("signed_key", IGGAccountSession.currentSession.getAccesskey());
		params.put("b_key", deviceID);
		params.put("s_type", "guest");
		params.put("m_key", m_key);
		params.put("m_data", m_data_sign);
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		Log.i(TAG," b_key:" + deviceID);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
				.getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
						IGGRuleType.UMS,
						"/public/BindToIggByKey"+ "?short_code=1"))
				.heads(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.GENERAL)
				.parameters(params)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						if (exception.isOccurred()) {// 网络出错
							// Transport failures report status "400" with an empty cmd after
							// toBindAssessKeyException.
							listener.onBindFinished(toBindAssessKeyException(exception), false, "400", "");
							return;

						} else {// 网络完成
							boolean bResult = false;
							String code = "";
							String cmd = "";
							try {

								String shortErrCode = response.getString("shortErrCode");
								Log.i(TAG, "shortErrCode:" + shortErrCode);
								int errCode = Integer.parseInt(shortErrCode);
								// The error is built up front from the server code and replaced
								// with noneException only in case 0. So every non-zero code, known
								// or not, reaches the listener as 110210 with that code.
								IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
																					"110210",
																					"10",
																					errCode);
								// Each known non-zero code is echoed as the status with a message
								// naming the rejected field, and unlisted codes echo the number
								// with "unknow". Example: code 6 gives (110210 error, false, "6",
								// "Error parameter:m_key").
								switch (errCode) {
								case 0:// 完成
									JSONObject result = response.getJSONObject("result").getJSONObject("0");
									String returnCode = result.getString("return");
									Log.i("bindAssessKeytoDevice", "check result:" + returnCode);

									// Only return "1" sets success, and then the status is also
									// "1", the same string case 1 uses for a bad signed_key. The
									// status alone cannot tell the two apart; bIfSuccess and the
									// exception can.
									if (returnCode != null && returnCode.equals("1")) {
										bResult = true;
										code = "1"; // success
										cmd = "success";

									} else {
										// Code 0 with any other return value reports status "0",
										// "fail" and noneException, so the caller sees false
										// without an error.
										code = "0";
										cmd = "fail";
									}

									iggException = IGGException.noneException();
									break;

								case 1:
									code = "1";
									cmd = "Error parameter:signed_key";
									break;

								case 2:
									code = "2";
									cmd = "Error parameter:b_key";
									break;

								case 3:
									code = "3";
									cmd = "Error parameter:s_type";
									break;

								case 5:
									code = "5";
									cmd = "The parameters are not supported";
									break;

								case 6:
									code = "6";
									cmd = "Error parameter:m_key";
									break;

								case 7:
									code = "7";
									cmd = "Error parameter:m_data";
									break;

								case 8:
									code = "8";
									cmd = "valid data:m_valid_key";
									break;

								case 11:
									code = "11";
									cmd = "get_iggid_by_key:iggid is empty";
									break;

								case 15:
									code = "15";
									cmd = "GetMIDBy3rdId:Users already bind to igg";
									break;

								default:
									code = (errCode + "");
									cmd = "unknow";
									break;
								}

								listener.onBindFinished(iggException, bResult, code, cmd);

							} catch (JSONException e) {
								e.printStackTrace();

								Log.e(TAG, cmd);
								// A missing shortErrCode, result object or return field is
								// reported as 110209 with 100016, status "16" and a fixed message.
								IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
																				"110209",
	                                                                            "20", 100016);
								listener.onBindFinished(iggException, false, "16", "The errCode field is missing within the JSON object");
								return;
							}
						}
					}
				});

		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	private IGGException toBindAssessKeyException(IGGException exception) {

		// Each branch wraps the raw code as the underlying exception.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 4000 gives 110208 with "32", raw 5001 gives 110209 with "20", and anything
		// else gives 110207 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110208", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110209", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("110207", "10").underlyingException(error);
			break;
		}

		return error;
	}

	/**
	 * Shared by the two named-account binds and the Twitter, Line and Instagram binds. code
	 * carries a server code, a transport code taken from the converter's underlying exception, or
	 * "B000" for an unreadable reply.
	 */
	public static interface IGGBindListener {

		/**
		 * @param exception
		 *            错误信息，当bIfSuccess为false才有效。
		 * @param bIfSuccess
		 * @param code
		 * @param cmd
		 */
		public void onBindFinished(IGGException exception, boolean bIfSuccess, String code, String cmd);
	}


	/**
	 * 绑定游客账号到已有IGG ID
	 *
	 * @param userName
	 * @param password
	 * @param listener {@linkplain IGGBindListener}
	 */
	public void bindToExistingAccount(final String userName, String password, final IGGBindListener listener) {
		// The session access key identifies the guest account being bound, and the device model is
		// sent with the name and password.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		params.put("m_device_type", Build.MODEL);
		params.put("m_name", userName);
		params.put("m_pass", password);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		// Unlike the email calls, this request uses the UNFLAT_STRUCT request type, and its reply
		// is read from a top-level return field rather than shortErrCode.
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
				.getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
						IGGRuleType.UMS,
						"/public/GuestBindParentAccountByKey"+ "?short_code=1"))
				.heads(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.parameters(params)
				.requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						if (exception.isOccurred()) {// 网络出错
							// The code handed to the listener is the underlying exception's code
							// rather than the wrapper's, so the caller sees the original transport
							// code.
							IGGException exceptionUndlying = toBindToExistingAccountException(exception);
							listener.onBindFinished(exceptionUndlying, false,
									exceptionUndlying.getUnderlyingException().getCode(), "");
							return;

						} else {// 网络完成
							boolean bResult = false;
							String code = "";
							String cmd = "";
							IGGException iggException = null;
							try {
								// Success is a top-level return equal to 1; any other integer
								// reports false with noneException. code is copied from the
								// transport exception object even though it reported no error.
								bResult = response.getInt("return") == 1;
								code = exception.getCode();

								iggException = IGGException.noneException();

							} catch (JSONException e) {

								e.printStackTrace();
								// "B000" marks a reply without a readable return field, together
								// with 111302 and 10001.
								code = "B000";
								cmd = "The errCode field is missing within the JSON object";

								Log.e(TAG, cmd);
								iggException = IGGExceptionUtils.instantiatedIGGException(
										"111302",
										"20",
										10001);
							}

							listener.onBindFinished(iggException, bResult, code, cmd);
						}
					}
				});

		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	private IGGException toBindToExistingAccountException(IGGException exception) {
		// For 4000/6000 and 5000/5001 the raw code becomes the underlying exception; the default
		// branch instead builds 111303 directly from the raw code through
		// instantiatedIGGException.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 6000 gives 111301 with "32", while raw 404 gives 111303 with "10" and 404.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111301", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111302", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("111303",
																		   "10", errCode);
			break;
		}

		return error;
	}


	/**
	 * 绑定游客账号到新的IGG ID
	 *
	 * @param userName
	 * @param password
	 * @param email
	 * @param listener {@linkplain IGGBindListener }
	 */
	public void bindToNewAccount(final String userName, String password, String email, final IGGBindListener listener) {
		// m_pass2 repeats the password, so the confirmation always matches what was sent; the
		// email goes in as given.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		params.put("m_name", userName);
		params.put("m_pass", password);
		params.put("m_pass2", password);
		params.put("email", email);

		IGGServiceRequest.Builder builder = new IGGServiceRequest.Builder();
		// Sent to the create-account path with the same UNFLAT_STRUCT request type and
		// return-field reply as bindToExistingAccount.
		builder.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance()
				.getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(),
						IGGRuleType.UMS,
						"/public/CreateIGGAccountByKey"+ "?short_code=1"))
				.heads(null)
				.parameters(params)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {

					@Override
					public void onFinished(IGGException exception, JSONObject response, String body) {
						if (exception.isOccurred()) {// 网络出错
							// As in the existing-account bind, the listener's code is taken from
							// the converter's underlying exception.
							IGGException exceptionUnlying = toBindToNewAccountException(exception);
							listener.onBindFinished(exceptionUnlying, false,
									exceptionUnlying.getUnderlyingException().getCode(), "");
							return;

						} else {// 网络完成
							boolean bResult = false;
							String code = "";
							String cmd = "";
							IGGException iggException;
							try {
								// return equal to 1 means the new account was created and bound;
								// the code comes from the transport exception object as in the
								// existing-account bind.
								bResult = response.getInt("return") == 1;
								code = exception.getCode();

								iggException = IGGException.noneException();

							} catch (JSONException e) {
								// An unreadable reply gives "B000", 111402 and 10001.
								code = "B000";
								cmd = "The errCode field is missing within the JSON object";
								e.printStackTrace();

								Log.e(TAG, cmd);
								iggException = IGGExceptionUtils.instantiatedIGGException(
										    "111402",
										    "20",
										    10001);
							}

							listener.onBindFinished(iggException, bResult, code, cmd);
						}
					}
				});

		IGGServiceRequest request = builder.build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(request, new IGGCGIServiceLegacyRequest());
	}

	private IGGException toBindToNewAccountException(IGGException exception) {
		// Wrapping applies to the two fixed pairs; other codes build 111403 from the raw code
		// through instantiatedIGGException.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 5000 gives 111402 with "20", raw 500 gives 111403 with "10" and 500.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111401", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111402", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("111403",
																		   "10", errCode);
			break;
		}

		return error;
	}


	/**
	 * needsVerification is set for server codes 23 and 24 in the third-party binds and for
	 * underlying codes 10023 and 10024 in the phone bind. needsRecovery is set only when the
	 * Google token fetch needs user action.
	 */
	public static interface BindListener {
		public void onBindFinished(IGGException exception, boolean bIfSuccess, boolean needsVerification, boolean needsRecovery);
	}

	/**
	 * 绑定谷歌账户
	 *
	 * @param email 用户需要绑定的Google的帐号
	 * @param activity 用于启动恢复授权的Activity，结果通过onActivityResult（）返回
	 * @param listener {@linkplain BindListener}
	 */
	public void bindToGooglePlay(final String email, final Activity activity, final BindListener listener) {
		// The token fetch blocks, so it runs in the AsyncTask's background method, and the
		// listener is called from onPostExecute on the main thread.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {

			@Override
			protected Object doInBackground(Object... arg0) {

				try {
					Log.i(TAG, "bindToGooglePlay email:" + email
							+ " | context:" + IGGSDK.sharedInstance().getApplication());
					// The scope string asks for profile and email access for the given account.
					String token = GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getApplication(), email,
							"oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email");

					// Invalidating the cached token right after the fetch means a later call
					// fetches a fresh one, while the string already in hand is still used for the
					// bind.
					GoogleAuthUtil.invalidateToken(IGGSDK.sharedInstance().getApplication(), token);

					return token;

				} catch (GooglePlayServicesAvailabilityException e) {
					e.printStackTrace();
				} catch (UserRecoverableAuthException e) {
					// The library supplies an intent for the user to fix the problem; it starts
					// with request code 1002, and a marker string is returned in place of a token.
					activity.startActivityForResult(e.getIntent(), REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
					return "UserRecoverableAuthException";
				} catch (GoogleAuthException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {

					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Every other caught error falls through to null, which onPostExecute reports as a
				// plain failure with noneException.
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {

				IGGException noneException = IGGException.noneException();

				// There are three outcomes: null means false with both flags false; the marker
				// means needsRecovery true and no bind; any other string is a token bound under
				// partner "googleplus".
				if (result != null) {
					String googleToken = (String) result;

					if (googleToken.equals("UserRecoverableAuthException")) {
						// 这种情况不作绑定动作
						listener.onBindFinished(noneException, false, false, true);
						return;
					}

					bindThirdPartyAccount("googleplus", googleToken, listener);
					return;

				} else {
					listener.onBindFinished(noneException, false, false, false);
				}
			}
		};

		// execute starts the task; doInBackground never reads the null argument.
		task.execute((Void) null);
	}

	/**
	 * Sends the session access key, partner name and token, with an empty fourth value, to the
	 * login service, then reads shortErrCode and success from the returned map.
	 */
	private void bindThirdPartyAccount(String partnerName, String thirdToken, final BindListener listener) {
		IGGLoginService service = new IGGLoginService();
		service.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(),
								 partnerName,
								 thirdToken,
								 "",
								 new IGGLoginService.LoginOperationListener() {

			@Override
			public void onLoginOperationFinished(IGGException exception, Map<String, Object> map) {
				// Transport failures report false with both flags false after
				// toThirdAccountBindException.
				if (exception.isOccurred()) { // 网络出错
					IGGException exceptionUndlying = toThirdAccountBindException(exception);
					listener.onBindFinished(exceptionUndlying, false, false, false);
				} else {// 网络完成
					String errCode = (String) map.get("shortErrCode");
					// A map without shortErrCode gives 110907 with 1004.
					if (errCode == null) {
						listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException(
								"110907", "20", 1004), false, false, false);
						return;
					}

					// With code "0", success "1" marks the session bound before the listener gets
					// true; any other success value gives false with noneException.
					if (errCode.equals("0")) {
						String success = (String) map.get("success");

						IGGException noneException = IGGException.noneException();
						if (success.equals("1")) {
							// bind successful
							IGGAccountSession.currentSession.setHasBind(true);
							listener.onBindFinished(noneException, true, false, false);
						} else {
							listener.onBindFinished(noneException, false, false, false);
						}
					} else {
						// codeInt stays -1 when the code is not numeric, so the exception can
						// still be built.
						int codeInt = -1;
						try {
							codeInt = Integer.parseInt(errCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
								"110908", "20", codeInt);
						// TextUtils.equals compares the strings, so only "23" and "24" set
						// needsVerification. Example: code "24" gives (110908 error, false, true,
						// false), while code "30" gives the same error with both flags false.
						if (TextUtils.equals(errCode, "23") || TextUtils.equals(errCode, "24")) {
							// needsVerification
							listener.onBindFinished(iggException, false, true, false);
						} else {
							listener.onBindFinished(iggException, false, false, false);
						}
					}
				}
			}
		});
	}

	// 转化请求错误为绑定错误。
	private IGGException toThirdAccountBindException(IGGException exception) {

		// The raw code is kept as the underlying exception in every branch.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 4000 gives 110906 with "32", raw 5000 gives 110907 with "20", and others
		// give 110905 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110906", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110907", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("110905", "10").underlyingException(error);
			break;
		}

		return error;
	}

	/**
	 * errCode is the underlying transport code on failure, "0" on success, the server code on a
	 * non-zero reply, or empty otherwise.
	 */
	public static interface BindWeChatListener {
		public void onBindFinished(IGGException exception, boolean bIfSuccess, String errCode, String cmd);
	}

	/**
	 * 绑定微信账号
	 *
	 * @param authCode 获取微信Code
	 * @param listener {@linkplain BindWeChatListener}
	 */
	public void bindToWeChat(String authCode, final BindWeChatListener listener) {
		IGGLoginService service = new IGGLoginService();
		service.weChatAccountBind(IGGAccountSession.currentSession.getAccesskey(), authCode,
				new IGGLoginService.LoginOperationListener() {

					@Override
					public void onLoginOperationFinished(IGGException exception, Map<String, Object> map) {
						// The switch only picks a message for cmd, and the exception itself comes
						// from toBindWeChatException. Codes outside the six listed leave cmd
						// empty.
						if (exception.isOccurred()) {// 网络出错
							String cmd = "";
							// Example: raw 401 picks the expired-auth-code message, and the
							// converter's default branch then builds 110408 with 401.
							int errCode = Integer.parseInt(exception.getCode());
							switch (errCode) {

								case 400:
									cmd = "missing request params";
									break;

								case 401:
									cmd = "invalid wechat auth code, maybe it's expired";
									break;

								case 402:
									cmd = "request fail";
									break;

								case 500:
									cmd = "an exception happened, check underlying error for detail";
									break;

								case 200242:
									cmd = "the wechat account had been bound to anoter IGG Id";
									break;

								case 200243:
									cmd = "this IGG Id had been bound to third account";
									break;

								default:
									break;
							}
							IGGException exceptionUndlying = toBindWeChatException(exception);
							listener.onBindFinished(exceptionUndlying, false,
									exceptionUndlying.getUnderlyingException().getCode(), cmd);
						} else {// 网络完成
							// This reply uses errCode, not the shortErrCode read by the generic
							// third-party bind.
							String errCode = (String) map.get("errCode");
							// A missing code gives 110407 with 1003 and empty status and cmd.
							if (errCode == null) {
								listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException(
										"110407", "20", 1003), false,
										"", "");
								return;
							}

							if (errCode.equals("0")) {
								String success = (String) map.get("success");
								boolean ifSuccess = false;
								// Only success "1" marks the session bound; an optional non-empty
								// wechat_info string is then passed to the session through
								// setExtra as a new one-entry map.
								if (success.equals("1")) {
									// bind successful
									IGGAccountSession.currentSession.setHasBind(true);
									ifSuccess = true;
									// wechat info
									String wechatInfo = (String) map.get("wechat_info");
									if (!TextUtils.isEmpty(wechatInfo)) {
										HashMap<String, String> extra = new HashMap<String, String>();
										extra.put("wechat_info", wechatInfo);
										IGGAccountSession.currentSession.setExtra(extra);
									}
									listener.onBindFinished(IGGException.noneException(), ifSuccess, "0", "bind success");
								} else {
									listener.onBindFinished(IGGException.noneException(), false, "", "");
								}
							} else {
								// A non-zero server code is passed to the exception as a string
								// and also returned as the status.
								listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException("110408", "20", errCode), false, errCode, "");
							}
						}
					}
				});
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindWeChatException(IGGException exception) {

		// For 4000/6000 and 5000/5001 the raw code becomes the underlying exception; the default
		// branch builds 110408 from the raw code directly.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 6000 gives 110406 with "32"; raw 200242 gives 110408 with "10" and 200242.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110406", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110407", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("110408",
					"10",
					errCode);
			break;
		}

		return error;
	}

	/**
	 * errCode is the underlying transport code on failure and "0" on success; other replies leave
	 * it empty.
	 */
	public static interface BindAmazonListener {
		public void onBindFinished(IGGException exception, boolean bIfSuccess, String errCode, String cmd);
	}

	/**
	 * 绑定亚马逊账户
	 *
	 * @param authCode 获取到亚马逊Code
	 * @param listener {@linkplain BindAmazonListener}
	 */
	public void bindToAmazonCount(String authCode, final BindAmazonListener listener) {
		IGGLoginService service = new IGGLoginService();
		service.amazonAccountBind(IGGAccountSession.currentSession.getAccesskey(), authCode,
				new IGGLoginService.LoginOperationListener() {

					@Override
					public void onLoginOperationFinished(IGGException exception, Map<String, Object> map) {
						// The message switch matches the WeChat bind, with the platform word
						// changed, and only sets cmd.
						if (exception.isOccurred()) {// 网络出错
							String cmd = "";
							int errCode = Integer.parseInt(exception.getCode());
							switch (errCode) {

								case 400:
									cmd = "missing request params";
									break;

								case 401:
									cmd = "invalid amazon auth code, maybe it's expired";
									break;

								case 402:
									cmd = "request fail";
									break;

								case 500:
									cmd = "an exception happened, check underlying error for detail";
									break;

								case 200242:
									cmd = "the amazon account had been bound to anoter IGG Id";
									break;

								case 200243:
									cmd = "this IGG Id had been bound to third account";
									break;

								default:
									break;
							}

							IGGException exceptionUndlying = toBindAmazonException(exception);
							listener.onBindFinished(exceptionUndlying, false,
									exceptionUndlying.getUnderlyingException().getCode(), cmd);
						} else {// 网络完成
							String errCode = (String) map.get("errCode");
							// A missing code and any non-zero code are treated alike, as 110507
							// with 1004 and empty status and cmd.
							if (errCode == null || !errCode.equals("0")) {
								listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException(
										"110507", "20", 1004), false, "", "");
								return;
							}
							String success = (String) map.get("success");
							boolean ifSuccess = false;
							// Success "1" marks the session bound and reports status "0"; other
							// values report false with noneException.
							if (success.equals("1")) {
								// bind successful
								IGGAccountSession.currentSession.setHasBind(true);
								ifSuccess = true;
								listener.onBindFinished(IGGException.noneException(), ifSuccess, "0", "bind success");
							} else {
								listener.onBindFinished(IGGException.noneException(), false, "", "");
							}

						}
					}
				});

	}

	// 转化请求错误为绑定错误。
	private IGGException toBindAmazonException(IGGException exception) {

		// The two fixed pairs wrap the raw code. The default branch reports a fixed 200243
		// whatever the raw code was, so the raw code does not appear in that error.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 5001 gives 110507 with "20"; raw 402 gives 110508 with "10" and 200243.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110506", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110507", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("110508",
					"10",
					200243);

			break;
		}

		return error;
	}

	/**
	 * Same flow as bindThirdPartyAccount but with partner "Facebook", its own converter and the
	 * codes 110307 and 110308.
	 */
	public void facebookBind(String facebookAccessToken, final BindListener listener) {
		IGGLoginService service = new IGGLoginService();
		service.thirdAccountBind(IGGAccountSession.currentSession.getAccesskey(),
									"Facebook",
									facebookAccessToken,
									"",
									new IGGLoginService.LoginOperationListener() {

			@Override
			public void onLoginOperationFinished(IGGException exception, Map<String, Object> map) {
				if (exception.isOccurred()) {// 网络出错
					IGGException exceptionUndlying = toFacebookBindException(exception);
					listener.onBindFinished(exceptionUndlying, false, false, false);
				} else {// 网络完成
					String errCode = (String) map.get("shortErrCode");
					// A map without shortErrCode gives 110307 with 1003.
					if (errCode == null) {
						listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException(
								"110307", "20", 1003), false, false, false);
						return;
					}

					if (errCode.equals("0")) {
						String success = (String) map.get("success");

						IGGException noneException = IGGException.noneException();
						if (success.equals("1")) {
							// bind successful
							IGGAccountSession.currentSession.setHasBind(true);
							listener.onBindFinished(noneException, true, false, false);
						} else {
							listener.onBindFinished(noneException, false, false, false);
						}
					} else {
						// As in the Google path, -1 is kept when the code is not numeric, and
						// codes "23" and "24" set needsVerification.
						int codeInt = -1;
						try {
							codeInt = Integer.parseInt(errCode);
						} catch (Exception e) {
							e.printStackTrace();
						}
						IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
								"110308", "20", codeInt);
						if (TextUtils.equals(errCode, "23") || TextUtils.equals(errCode, "24")) {
							// needsVerification
							listener.onBindFinished(iggException, false, true, false);
						} else {
							listener.onBindFinished(iggException, false, false, false);
						}
					}
				}
			}
		});
	}

	// 转化请求错误为绑定错误。
	private IGGException toFacebookBindException(IGGException exception) {

		// The raw code becomes the underlying exception in each branch.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 4000 gives 110306 with "32", raw 5000 gives 110307 with "20", and others
		// give 110305 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110306", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110307", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("110305", "10").underlyingException(error);
			break;
		}

		return error;
	}

	/**
	 * errCode is "404" on transport failure, the server code or a local status ("1001", "1002") on
	 * a read reply, and "401" on a parse failure.
	 */
	public static interface BindVKListener {
		public void onBindFinished(IGGException exception, boolean bIfSuccess, String errCode, String cmd);
	}

	/**
	 * 绑定VK帐号到IGGId
	 *
	 * @param platform_key
	 * String 第三帐号标识，ex: VK
	 * @param platform_id
	 * String 第三帐号平台id，ex：VkUserId
	 * @param listener
	 */
	public void bindVKAccount(String platform_key, String platform_id, final BindVKListener listener) {

		// platform_key and platform_id come from the caller, while the access key and game id come
		// from the session and SDK.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("access_key", IGGAccountSession.currentSession.getAccesskey());
		params.put("platform_key", platform_key); // VK
		params.put("platform_id", platform_id); // VKid
		params.put("m_game_id", IGGSDK.sharedInstance().getGameId());

		IGGService service = new IGGService();
		// Sent as a GET through the general CGI service to a path built by getWeChatAPI, so the
		// reply shape differs from the UMS calls.
		service.CGIGeneralGetRequest(IGGURLHelper.getWeChatAPI("/vk/connect"),
									 params,
									 new IGGService.CGIRequestListener() {

            @Override
            public void onCGIRequestFinished(IGGException exception, JSONObject response, String body) {
                if (exception.isOccurred()) {// 网络出错
                    // Transport failures report status "404" with a null cmd after
                    // toBindVKException.
                    listener.onBindFinished(toBindVKException(exception), false, "404", null);
                    return;

                } else {// 网络完成
                    String cmd = "";
                    try {
                        // Both errCode and errStr must be present; a missing errStr also goes to
                        // the catch, even when errCode is 0.
                        String errCode = response.getString("errCode");
                        Log.i("bindVKAccount", "errCode:" + errCode);
                        String codeDescription = response.getString("errStr");
                        Log.i("bindVKAccount", "codeDescription:" + codeDescription);
                        int errorCode = Integer.parseInt(errCode);

                        if (errorCode == 0) {// 完成
                            // The server reports which IGG id the account is bound to. The bind
                            // counts only if that id equals the session's id and hasbind is "1".
                            JSONObject result = response.getJSONObject("result").getJSONObject("0");

                            String hasBindCode = result.getString("hasbind");
                            String iggid = result.getString("iggid");
                            String myIggid = IGGAccountSession.currentSession.getIGGId();

                            Boolean isBindSuccess = false;
                            // Example: iggid "A" with session id "A" and hasbind "1" gives (none,
                            // true, "0", "bind successful"); iggid "B" gives status "1001"; a
                            // matching id with hasbind "0" gives "1002".
                            if (iggid.equals(myIggid)) {
                                if (hasBindCode != null && hasBindCode.equals("1")) {
                                    cmd = "bind successful";
                                    isBindSuccess = true;
                                } else {
                                    errCode = "1002";
                                    cmd = "bind failed";
                                }
                            } else {
                                errCode = "1001";
                                cmd = "bind failed. VK account has Bound";
                            }

                            // The flag is set on every zero-code reply, so a failed match also
                            // sets the session's bind flag to false.
                            IGGAccountSession.currentSession.setHasBind(isBindSuccess);

                            listener.onBindFinished(IGGException.noneException(), isBindSuccess, errCode, cmd);

                        } else {
                            // Non-zero server codes build 110606 with that code and keep the raw
                            // code as status with a null cmd.
                            IGGException iggException = IGGExceptionUtils.instantiatedIGGException("110606", "10", errorCode);
                            listener.onBindFinished(iggException, false, errCode, null);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A missing field anywhere in the reply becomes 110608 with 401 and status
                        // "401".
                        IGGException iggException = IGGExceptionUtils.instantiatedIGGException("110608", "20", 401);

                        Log.e("bindVKAccount", "errCode:401");
                        listener.onBindFinished(iggException, false, "401", null);
                        return;
                    }
                }
            }
        });
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindVKException(IGGException exception) {

		// The raw code is kept as the underlying exception in every branch.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 6000 gives 110607 with "32", raw 5001 gives 110608 with "20", and others
		// give 110606 with "10".
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110607", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110608", "20").underlyingException(error);
			break;

		default:
			error = IGGException.exception("110606", "10").underlyingException(error);
			break;
		}

		return error;
	}

	/**
	 * Twitter账户绑定
	 *
	 * @param rdAccessKey
	 * Twitter第三方token
	 * @param platformId
	 * Twitter第三方ID
	 * @param platformSecret
	 * Twitter第三方密钥
	 * @param listener
	 */
	public void bindTwitterAccount(String rdAccessKey, String platformId, String platformSecret, final IGGBindListener listener) {
		// Both checks run before any request, and each failure reports 110709 with 1005, a null
		// code and a message naming the empty value. The secret is not checked and is passed on as
		// given.
		if (rdAccessKey == null || rdAccessKey.equals("")) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
					"110709", "10", 1005);
			listener.onBindFinished(iggException, false, null, "platformKey is empty");
			return;
		}
		if (platformId == null || platformId.equals("")) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
					"110709", "10", 1005);
			listener.onBindFinished(iggException, false, null, "platformId is empty");
			return;
		}

		// The login info carries the session access key, the game id and the fixed type "Twitter",
		// which the common bind call receives together with the token, id and secret.
		IGGLoginInfo loginInfo = new IGGLoginInfo();
		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Twitter");
		loginInfo.setRdAccessKey(rdAccessKey);
		loginInfo.setPlatformId(platformId);
		loginInfo.setPlatformSecret(platformSecret);
		loginInfo.setAccessKey(IGGAccountSession.currentSession.getAccesskey());

		IGGLoginService service = new IGGLoginService();
		IGGLoginService.BindThirdAccoutListener bindThirdAccoutListener = new IGGLoginService.BindThirdAccoutListener() {

			@Override
			public void onBindFinished(IGGException exception,Map<String, Object> userInfo) {
				// The switch only chooses cmd, and the error comes from toBindTwitterException;
				// the code passed on is the underlying exception's code.
				if (exception.isOccurred()) {
					String cmd = "";
					int errCode = Integer.parseInt(exception.getCode());
					switch (errCode) {

						case 400:
							cmd = "missing request params";
							break;

						case 401:
							cmd = "invalid Twitter auth code, maybe it's expired";
							break;

						case 402:
							cmd = "request fail";
							break;

						case 500:
							cmd = "an exception happened, check underlying error for detail";
							break;

						case 200242:
							cmd = "the Twitter account had been bound to anoter IGG Id";
							break;

						case 200243:
							cmd = "this IGG Id had been bound to third account";
							break;

						default:
							break;
					}

					IGGException exceptionUndlying = toBindTwitterException(exception);
					listener.onBindFinished(exceptionUndlying, false,
											exceptionUndlying.getUnderlyingException().getCode(), cmd);
				} else {// 网络完成
					String errCode = (String) userInfo.get("errCode");

					// A reply without errCode gives 110709 with 1004 and empty status and cmd.
					if (errCode == null) {
						listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException( "110709",
								               "20",1004), false, "", "");
						return;
					}

					// Code "0" with success "1" marks the session bound and reports status "0";
					// other success values report false with empty strings.
					if (errCode.equals("0")) {
						String success = (String) userInfo.get("success");
						boolean ifSuccess = false;
						if (success.equals("1")) {
							// bind successful
							IGGAccountSession.currentSession.setHasBind(true);
							ifSuccess = true;

							listener.onBindFinished(IGGException.noneException(), ifSuccess, "0", "bind success");
						} else {
							listener.onBindFinished(IGGException.noneException(), false, "", "");
						}
					}

				}
			}
		};
		service.thirdAccountCommonBind(loginInfo, bindThirdAccoutListener);
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindTwitterException(IGGException exception) {

		// For 4000/6000 and 5000/5001 the raw code becomes the underlying exception; the default
		// branch builds 110710 from the raw code directly.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 5000 gives 110708 with "20"; raw 400 gives 110710 with "10" and 400.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110707", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110708", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("110710", "10", errCode);
			break;
		}

		return error;
	}

	/**
	 * Line账户绑定
	 *
	 * @param rdAccessKey
	 * line第三方token
	 * @param platformId
	 * Line第三方ID
	 * @param listener
	 */
	public void bindLineAccount(String rdAccessKey,String platformId,final IGGBindListener listener) {
		// Empty or null token or id fail at once with 111209 and 1005 before any request.
		if (rdAccessKey == null || rdAccessKey.equals("")) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
									  "111209", "10", 1005);
			listener.onBindFinished(iggException, false, null, "platformKey is empty");
			return;
		}
		if (platformId == null || platformId.equals("")) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
					                  "111209", "10", 1005);
			listener.onBindFinished(iggException, false, null, "platformId is empty");
			return;
		}

		// Unlike the Twitter bind, no secret is set; the type is "Line".
		IGGLoginInfo loginInfo = new IGGLoginInfo();
		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Line");
		loginInfo.setRdAccessKey(rdAccessKey);
		loginInfo.setPlatformId(platformId);
		loginInfo.setAccessKey(IGGAccountSession.currentSession.getAccesskey());

		IGGLoginService service = new IGGLoginService();
		IGGLoginService.BindThirdAccoutListener bindThirdAccoutListener = new IGGLoginService.BindThirdAccoutListener() {
			@Override
			public void onBindFinished(IGGException exception, Map<String, Object> userInfo) {
				// The switch only sets cmd; the error comes from toBindLineException, and the code
				// passed on is the underlying exception's code.
				if (exception.isOccurred()) {// 网络出错
					String cmd = "";
					int errCode = Integer.parseInt(exception.getCode());
					switch (errCode) {

						case 400:
							cmd = "missing request params";
							break;

						case 401:
							cmd = "invalid Twitter auth code, maybe it's expired";
							break;

						case 402:
							cmd = "request fail";
							break;

						case 500:
							cmd = "an exception happened, check underlying error for detail";
							break;

						case 200242:
							cmd = "the Twitter account had been bound to anoter IGG Id";
							break;

						case 200243:
							cmd = "this IGG Id had been bound to third account";
							break;

						default:
							break;
					}

					IGGException exceptionUndlying = toBindLineException(exception);
					listener.onBindFinished(exceptionUndlying, false,
											exceptionUndlying.getUnderlyingException().getCode(), cmd);
				} else {// 网络完成
					String errCode = (String) userInfo.get("errCode");

					// A reply without errCode gives 111208 with 1004.
					if (errCode == null) {
						listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException( "111208",
								                "20",1004), false, "", "");
						return;
					}

					// Code "0" with success "1" marks the session bound and reports "0" with "bind
					// success".
					if (errCode.equals("0")) {
						String success = (String) userInfo.get("success");
						boolean ifSuccess = false;
						if (success.equals("1")) {
							// bind successful
							IGGAccountSession.currentSession.setHasBind(true);
							ifSuccess = true;

							listener.onBindFinished(IGGException.noneException(), ifSuccess, "0", "bind success");
						} else {
							listener.onBindFinished(IGGException.noneException(), false, "", "");
						}
					}
				}
			}
		};

		service.thirdAccountCommonBind(loginInfo,bindThirdAccoutListener);
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindLineException(IGGException exception) {

		// For the two fixed pairs the raw code becomes the underlying exception; the default
		// branch builds 111210 from the raw code.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());
		// Example: raw 6000 gives 111207 with "32"; raw 200243 gives 111210 with "10" and 200243.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("111207", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("111208", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("111210", "10", errCode);
			break;
		}

		return error;
	}

	/**
	 * 绑定手机号
	 *
	 * @param mobilePhoneNumber 手机号
	 * @param verificationCode 手机验证码
	 * @param listener {@linkplain BindListener}
	 */
	public void bindWithMobilePhoneNumber(String mobilePhoneNumber, String verificationCode, final BindListener listener) {
		// Passes the number and code on to the phone authentication class. The session it returns
		// is not read here, and its exception is passed to the listener as received.
		IGGMobilePhoneNumberAuthentication signup = new IGGMobilePhoneNumberAuthentication();

		IGGMobilePhoneNumberAuthentication.BindWithMobilePhoneNumberListener bindWithMobilePhoneNumberListener = new IGGMobilePhoneNumberAuthentication.BindWithMobilePhoneNumberListener() {
			@Override
			public void onComplete(IGGException exception, IGGAccountSession session) {
				if (exception.isOccurred()) {
					// Underlying codes 10023 and 10024 mean more verification is needed. Example:
					// an error whose underlying code is 10024 gives (error, false, true, false);
					// other errors give both flags false.
					if(exception.getCode()!=null
							&& (Integer.parseInt(exception.getUnderlyingException().getCode()) == 10023
							|| Integer.parseInt(exception.getUnderlyingException().getCode()) == 10024))
					{
						listener.onBindFinished(exception, false, true, false);
						return;
					}
					listener.onBindFinished(exception, false, false, false);
				} else {
					// On success the exception passed on is the one received, reported with true
					// and both flags false.
					listener.onBindFinished(exception, true, false, false);
				}
			}
		};
		signup.bindWithMobilePhoneNumber(mobilePhoneNumber, verificationCode, bindWithMobilePhoneNumberListener);
	}

	/**
	 * Only creates the sender and initialises it for this number with the BIND scene; the caller
	 * drives it from there.
	 */
	public IGGMobilePhoneNumberVerficationCodeSender verificationCodeSenderOfMobilePhoneNumberBind(String mobilePhoneNumber) {
		IGGMobilePhoneNumberVerficationCodeSender sender = new IGGMobilePhoneNumberVerficationCodeSender();
		sender.init(mobilePhoneNumber,
				IGGMobilePhoneNumberVerficationCodeSender.IGGMobilePhoneNumberVerficationCodeSceneType.BIND);
		return sender;
	}

	/**
	 * 绑定Instagram账户
	 *
	 * @param rdAccessKey
	 * Instagram token
	 * @param platformId
	 * Instagram 用户id
	 * @param listener
	 */
	public void bindInstagramAccount(String rdAccessKey, String platformId, final IGGBindListener listener) {
		// Empty or null token or id fail at once with 110810 and 1005, before any request is made.
		if (rdAccessKey == null || rdAccessKey.equals("")) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
					"110810", "10", 1005);
			listener.onBindFinished(iggException, false, null, "platformKey is empty");
			return;
		}
		if (platformId == null || platformId.equals("")) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
					"110810", "10", 1005);
			listener.onBindFinished(iggException, false, null, "platformId is empty");
			return;
		}

		// The type "Instagram" and the session access key go with the token and id to the common
		// bind call; no secret is set.
		IGGLoginInfo loginInfo = new IGGLoginInfo();
		loginInfo.setGameId(IGGSDK.sharedInstance().getGameId());
		loginInfo.setType("Instagram");
		loginInfo.setRdAccessKey(rdAccessKey);
		loginInfo.setPlatformId(platformId);
		loginInfo.setAccessKey(IGGAccountSession.currentSession.getAccesskey());

		IGGLoginService service = new IGGLoginService();
		IGGLoginService.BindThirdAccoutListener bindThirdAccoutListener = new IGGLoginService.BindThirdAccoutListener() {

			@Override
			public void onBindFinished(IGGException exception,Map<String, Object> userInfo) {
				// The switch only sets cmd; the error comes from toBindInstagramException, and its
				// underlying code becomes the status.
				if (exception.isOccurred()) {
					String cmd = "";
					int errCode = Integer.parseInt(exception.getCode());
					switch (errCode) {

						case 400:
							cmd = "missing request params";
							break;

						case 401:
							cmd = "invalid Instagram auth code, maybe it's expired";
							break;

						case 402:
							cmd = "request fail";
							break;

						case 500:
							cmd = "an exception happened, check underlying error for detail";
							break;

						case 200242:
							cmd = "the Instagram account had been bound to anoter IGG Id";
							break;

						case 200243:
							cmd = "this IGG Id had been bound to third account";
							break;

						default:
							break;
					}

					IGGException exceptionUndlying = toBindInstagramException(exception);
					listener.onBindFinished(exceptionUndlying, false,
							exceptionUndlying.getUnderlyingException().getCode(), cmd);
				} else {// 网络完成
					String errCode = (String) userInfo.get("errCode");

					// A reply without errCode gives 110809 with 1004.
					if (errCode == null) {
						listener.onBindFinished(IGGExceptionUtils.instantiatedIGGException(
								"110809", "20", 1004), false, "", "");
						return;
					}

					// Code "0" with success "1" marks the session bound; other success values
					// report false with noneException.
					if (errCode.equals("0")) {
						String success = (String) userInfo.get("success");
						boolean ifSuccess = false;
						if (success.equals("1")) {
							// bind successful
							IGGAccountSession.currentSession.setHasBind(true);
							ifSuccess = true;

							listener.onBindFinished(IGGException.noneException(), ifSuccess, "0", "bind success");
						} else {
							listener.onBindFinished(IGGException.noneException(), false, "", "");
						}
					}

				}
			}
		};
		service.thirdAccountCommonBind(loginInfo, bindThirdAccoutListener);
	}

	// 转化请求错误为绑定错误。
	private IGGException toBindInstagramException(IGGException exception) {

		// For the two fixed pairs the raw code becomes the underlying exception; the default
		// branch builds 110811 from the raw code.
		IGGException error = IGGException.exception(exception.getCode());

		int errCode = Integer.parseInt(exception.getCode());

		// Example: raw 4000 gives 110808 with "32"; raw 500 gives 110811 with "10" and 500.
		switch (errCode) {

		case 4000:
		case 6000:
			error = IGGException.exception("110808", "32").underlyingException(error);
			break;

		case 5001:
		case 5000:
			error = IGGException.exception("110809", "20").underlyingException(error);
			break;

		default:
			error = IGGExceptionUtils.instantiatedIGGException("110811"
					, "10", errCode);
			break;
		}

		return error;
	}

	public void bindToHuaweiAccount(IGGHuaweiAuthenticationProfile huaweiAuthenticationProfile, IGGHuaweiBindingListener listener) {
		// A null profile or an empty player id fails at once with 111210 and 1005 and an empty
		// display name.
		if (huaweiAuthenticationProfile == null || TextUtils.isEmpty(huaweiAuthenticationProfile.getPlayerId())) {
			IGGException iggException = IGGExceptionUtils.instantiatedIGGException(
					"111210", "10", 1005);
			listener.onComplete(iggException,"");
			return;
		}

		IGGLogin login = new IGGLogin();
		// The platform name is written into the caller's profile object before the bind, so this
		// call changes that object.
		huaweiAuthenticationProfile.setPlatform(IGGSDKConstant.ThirdAccountType.HUAWEI.getName());
		login.bindToThirdPartyAccount(IGGAccountSession.currentSession.getAccesskey(), huaweiAuthenticationProfile, new IGGLogin.IGGBindThirdPartyAccountListener() {
			@Override
			public void onComplete(IGGException error, String displayName) {
				// On success the display name comes from the profile object rather than from the
				// callback's own displayName argument; on failure it is empty.
				if (error.isNone()) {
					listener.onComplete(error, huaweiAuthenticationProfile.getDisplayName());
				} else {
					listener.onComplete(error,"");
				}
			}
		});
	}

	/**
	 * Receives the bind error and a display name; the name is empty when the Huawei bind fails.
	 */
	public interface IGGHuaweiBindingListener {
		public void onComplete(IGGException error, String displayName);
	}

	/**
	 * Receives the bind error and a display name. The name is null when the passport login itself
	 * fails; otherwise it comes from the third-party bind.
	 */
	public interface IGGPassportBindingListener {
		public void onComplete(IGGException error, String displayName);
	}

	/**
	 * Creates the shared manager if needed and sets its behavior. Calling this before
	 * bindIGGPassport makes the behavior apply to that login, since both use the same manager.
	 */
	public void setLoginBehavior(IGGPassportLoginBehavior behavior){
		if(passportLoginManager == null){
			passportLoginManager = new IGGPassportLoginManager();
		}
		passportLoginManager.setBehavior(behavior);
	}

	public void bindIGGPassport(Activity activity, IGGPassportBindingListener listener) {

		if(passportLoginManager == null){
			passportLoginManager = new IGGPassportLoginManager();
		}

		// The token comes back through this listener, and onActivityResult below forwards activity
		// results to the same manager.
		passportLoginManager.login(16642, activity, new IGGPassportLoginManagerRequestTokenListener() {
			@Override
			public void onLoginIGGPassportResult(IGGException exception, IGGPassportTokenResult iggPassportTokenResult) {
				// A login error is passed on with a null name, and only when a listener was given.
				if (exception.isOccurred()) {
					if(listener != null){
						listener.onComplete(exception, null);
					}
					return;
				}

				// A missing token result with no error is reported as 114101 wrapping another
				// 114101.
				if (iggPassportTokenResult == null) {
					Log.e(TAG,"数据异常！");
					listener.onComplete(IGGException.exception("114101").underlyingException(IGGException
							.exception("114101")),null);
					return;
				}

				IGGLogin login = new IGGLogin();
				IGGThirdPartyAuthorizationProfile thirdPartyAuthenticationProfile = new IGGThirdPartyAuthorizationProfile();
				// The passport token is bound as platform "iggaccount" to the session's access
				// key, and the bind's error and display name reach the listener unchanged.
				thirdPartyAuthenticationProfile.setPlatform("iggaccount");
				thirdPartyAuthenticationProfile.setToken(iggPassportTokenResult.getToken());
				login.bindToThirdPartyAccount(IGGAccountSession.currentSession.getAccesskey(), thirdPartyAuthenticationProfile, new IGGLogin.IGGBindThirdPartyAccountListener() {
					@Override
					public void onComplete(IGGException error, String displayName) {
						listener.onComplete(error, displayName);
					}
				});
			}
		});

	}

	/**
	 * Forwards every request code to the passport manager when one exists; results that arrive
	 * before any passport use are dropped.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(passportLoginManager != null){
			passportLoginManager.onActivityResult(requestCode, resultCode, data);
		}
	}
}
