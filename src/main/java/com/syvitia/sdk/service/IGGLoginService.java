/*
 * Signs users in with guest ids, signed keys and third-party accounts, links third-party accounts
 * to existing ones, and hands each JSON reply back to the caller as a map. Each public method
 * gathers values from an IGGLoginInfo or its arguments and from the IGGSDK singleton (game id,
 * secret key, application). It then sends a request either through IGGServiceCall with a legacy
 * CGI request or through the inherited CGIGetRequestForUnflatStruct. In most handlers a request
 * failure is passed on unchanged, a server error code chooses between a result map and an error,
 * and a missing or malformed field becomes JSON_PARSE_ERROR_CODE. The class keeps no state between
 * calls beyond static constants, so the methods need no particular call order.
 */
package com.syvitia.sdk.service;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.bean.IGGLoginInfo;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.general.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.sdk.service.IGGServiceCall;
import com.syvitia.sdk.service.IGGServiceRequest;
import com.syvitia.sdk.service.IGGServiceURLBuilderManager;
import com.syvitia.util.MD5;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录服务
 */
public class IGGLoginService extends IGGService {

	/**
	 * Sent as the version value in keyLogin's query string, next to the signed key.
	 */
	public static final String ACCESS_KEY_VERSION = "1.1";

    protected static final String TAG = "IGGLoginService";

	/**
	 * Local error codes, turned into strings for IGGException.exception; this one is reported when
	 * the guest id cannot be URL-encoded.
	 */
	private static final int GUEST_ENCODE_ERROR_CODE = 200002;

	/**
	 * Reported by thirdAccountLogin when the Google Plus token is null or empty.
	 */
	private static final int MISSING_GOOGLE_TOKEN_ERROR_CODE = 200003;

	/**
	 * Reported by every reply handler when the reply text is not valid JSON or a required field is
	 * absent.
	 */
	private static final int JSON_PARSE_ERROR_CODE = 200004;

	/**
	 * Reported by thirdAccountLogin when the SDK's game id is null or empty.
	 */
	private static final int MISSING_GAME_ID_ERROR_CODE = 200006;

	/**
	 * Reported by thirdAccountLogin when the guest id is null or empty.
	 */
	private static final int MISSING_GUEST_ERROR_CODE = 200007;

	/**
	 * 登录操作完成的回调接口
	 */
	public interface LoginOperationListener {
		/**
		 * userInfo is null on the failure paths of every method using this listener, except
		 * weChatAccountBind's request failure, which passes an empty map; bind calls can also
		 * deliver a map alongside a non-zero server code.
		 */
		public void onLoginOperationFinished(IGGException exception, Map<String, Object> userInfo);
	}

	/**
	 * 使用Guest登录
	 * @param loginInfo 登录信息
	 * @param loginListener 登录完成的监听器
	 */
	public void guestLogin(IGGLoginInfo loginInfo, final LoginOperationListener loginListener) {

		// The guest login sends the guest id, key, a signature, device type, keep time and game id
		// in the path, then maps the reply's account fields for the listener.
		int keepTime = loginInfo.getKeepTime();
		String guestId = "";

		// The guest id goes into a query string, so it is URL-encoded as UTF-8 first; if encoding
		// throws, the listener gets GUEST_ENCODE_ERROR_CODE and no request is sent.
		try {
			guestId = URLEncoder.encode(loginInfo.getGuest(), "utf-8");
		} catch (Exception e) {
			loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(GUEST_ENCODE_ERROR_CODE)), null);
			return;
		}
		Log.i(TAG, "login m_guest:" + loginInfo.getGuest());
		String key = loginInfo.getKey();
		String deviceType = loginInfo.getDeviceType();
		// The signature is the lower-cased MD5 string of the raw, unencoded guest id, the SDK
		// secret key and the key, joined in that order; unlike thirdAccountLogin, the game id is
		// not part of it.
		String data = new MD5().getMD5ofStr(loginInfo.getGuest() + IGGSDK.sharedInstance().getSecretKey() + key).toLowerCase(Locale.US);
		// Every value travels in the query string with short_code=1; only the guest id is encoded,
		// while key, device type and game id are appended as given.
		String path = "/public/guest_user_login_igg?m_guest="+guestId
				+"&m_key="+key
				+"&short_code=1"
				+"&m_data="+data
				+"&m_device_type="+deviceType
				+"&keep_time="+keepTime
                +"&m_game_id="+IGGSDK.sharedInstance().getGameId();
		
		// Both optional flags write to the same variable, so when both are set only getbindtype is
		// sent and check_bind_type is dropped; when neither is set nothing is appended.
		String temp ="";
		if(loginInfo.getCheckBindType() != null){
			temp = "&check_bind_type="+loginInfo.getCheckBindType();
		}
		
		if(loginInfo.getCheckAllBindType() != null) {
			temp = "&getbindtype="+loginInfo.getCheckAllBindType();
		}
		
		path +=temp;

		// A POST with no extra headers or body parameters and UNFLAT_STRUCT reply handling;
		// everything the server needs is already in the path.
		IGGServiceRequest getRequest = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path))
				.heads(null)
				.parameters(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception, JSONObject responseJsonObj, String resultStr) {
						
						// A request failure is handed to the caller unchanged, with no user map.
						if (exception.isOccurred()) {
							Log.w(TAG,"guestLogin request failed: "+resultStr);			
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}
						
						Log.i(TAG,"guestLogin result: "+resultStr);
						Map<String, Object> result = new HashMap<String, Object>();
						
						try {
							// shortErrCode is read from the raw reply text, while the account
							// fields below come from responseJsonObj as the request layer hands it
							// over.
							JSONObject jsonObjShortCode = new JSONObject(resultStr);
							String shortErrCode = jsonObjShortCode.getString("shortErrCode");
							Log.i(TAG, "shortErrCode:"+shortErrCode);

							// Zero means success; any other value becomes the error code, so a
							// reply with shortErrCode "5" reaches the listener as
							// IGGException.exception("5") and a null map.
							int shortErrCodeInt = Integer.parseInt(shortErrCode);
							if(shortErrCodeInt == 0){
								// All five fields are required: if any is missing, getString
								// throws and the whole login reports JSON_PARSE_ERROR_CODE instead
								// of a partial map.
								String iggid = responseJsonObj.getString("iggid");
								String login = responseJsonObj.getString("login");
								String accessKey = responseJsonObj.getString("access_key");
								String platformUid = responseJsonObj.getString("platformUid");//bind platform account uid
                                String hasBind = responseJsonObj.getString("hasbind");
								
								result.put("IggId", iggid);
								result.put("login", login);
								result.put("AccessKey", accessKey);
								result.put("platformUid", platformUid);
                                result.put("hasbind", hasBind);

								// uuid is optional; isNull is true both when the key is absent and
								// when it holds JSON null, so either case leaves it out of the
								// map.
								if(responseJsonObj.isNull("uuid") == false) {
									String uuid = responseJsonObj.getString("uuid");
									result.put("uuid",uuid);
								}
								// Asked for with getbindtype: the types this guest is bound to.
								if(responseJsonObj.isNull("bindtype") == false) {
									result.put("bindtype", responseJsonObj.getString("bindtype"));
								}

								loginListener.onLoginOperationFinished(IGGException.noneException(), result);
							}else {
								loginListener.onLoginOperationFinished(IGGException.exception(shortErrCode), null);
							}

						} catch (JSONException e) {
							Log.w(TAG, "guestLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}
						
					}
				}).build();
		// The method returns nothing, so the outcome reaches the caller only through
		// loginListener.
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(getRequest, new IGGCGIServiceLegacyRequest());
	}
    /**
     * GetBindState
     */

    public interface BindStateListener {
        /**
         * isBind is false on every failure, so a false value means unbound only when the exception
         * reports no error.
         */
        public void onBindStateFinished(IGGException exception, boolean isBind);
    }

	/**
	 * Asks the UMS CheckHasBind endpoint whether the given id is bound; the id and game id are
	 * appended to the query string without encoding.
	 */
	public void getBindState(String id, final BindStateListener bindStateListener) {

		IGGServiceRequest getRequest = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/iggaccount/CheckHasBind?m_id="+id+"&short_code=1&m_game_id="+IGGSDK.sharedInstance().getGameId()))
				.heads(null)
				.parameters(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception,JSONObject jsonObj, String responseStr) {

						// A request failure reports unbound together with the received exception.
						if (exception.isOccurred()) {
							Log.w(TAG,"getBindState request failed: "+responseStr);
							bindStateListener.onBindStateFinished(exception, false);
							return;
						}
						try {
							// The return field is compared as text: only the string "1" counts as
							// bound, and any other value, such as "0", gives false.
							boolean isBind = jsonObj.getString("return").equals("1");

							// Success passes on the received exception, which at this point
							// reports no error.
							bindStateListener.onBindStateFinished(exception, isBind);
						}catch (JSONException e) {
							Log.w(TAG, "guestLogin JSONException: "+e.getMessage());
							// A missing or unreadable field reports unbound, together with the
							// parse error code.
							bindStateListener.onBindStateFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), false);
							e.printStackTrace();
						}

					}
				}).build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(getRequest, new IGGCGIServiceLegacyRequest());
	}




	/**
	 * 使用key登录
	 * @param key 登录key
	 * @param loginListener 登录完成的监听器
	 */
	public void keyLogin(String key, final LoginOperationListener loginListener) {


		// The signed key is appended as given, without URL encoding, followed by short_code=1 and
		// ACCESS_KEY_VERSION.
		String path = "/public/get_iggid_by_key?signed_key=" + key +
				"&short_code=1" +
				"&version=" + IGGLoginService.ACCESS_KEY_VERSION;

		// Unlike guestLogin this request asks for FLAT_STRUCT reply handling.
		IGGServiceRequest getRequest = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, path))
				.heads(null)
				.parameters(null)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception,JSONObject jsonObj, String responseStr) {
						if (exception.isOccurred()) {
							Log.w(TAG,"keyLogin request failed: "+responseStr);			
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}

						// Same success test as guestLogin: shortErrCode from the raw text must
						// parse to 0 before any account field is read.
						Map<String, Object> result = new HashMap<String, Object>();
						try{
							//取shortErrCode与0比较。
							JSONObject jsonObjShortCode = new JSONObject(responseStr);
							String shortErrCode = jsonObjShortCode.getString("shortErrCode");
							Log.i(TAG, "shortErrCode:"+shortErrCode);

							int shortErrCodeInt = Integer.parseInt(shortErrCode);
							if(shortErrCodeInt == 0){
								// The map holds IggId, login_type, platformUid and keep_time, with
								// keep_time kept as the server's string rather than converted to a
								// number; any missing field gives the parse code.
								String iggid = jsonObj.getString("iggid");
								Log.e(TAG, "iggid:"+iggid);
								String login_type = jsonObj.getString("login_type");
								String platformUid = jsonObj.getString("platformUid");//bind platform account uid
								String keep_time = jsonObj.getString("keep_time");
								Log.e(TAG, "keep_time:"+keep_time);
								result.put("IggId", iggid);
								result.put("login_type", login_type);
								result.put("platformUid",platformUid);
								result.put("keep_time", keep_time);

								loginListener.onLoginOperationFinished(IGGException.noneException(), result);
							}else {
								loginListener.onLoginOperationFinished(IGGException.exception(shortErrCode), null);
							}
						} catch (JSONException e) {
							Log.w(TAG, "keyLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}
					}
				}).build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(getRequest, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * 第三方账号绑定操作的回调监听器
	 *
	 */
	public interface BindThirdAccoutListener {
		/**
		 * userInfo is an empty map on request failure, null on a parse failure, and otherwise
		 * holds errCode plus success when errCode is 0.
		 */
		public void onBindFinished(IGGException exception, Map<String, Object> userInfo);

	}
	/**
	 * 绑定第三方账号
	 */

    public void thirdAccountBind(String iggId, String platFomType, String uid, String verificationCode, final LoginOperationListener loginListener) {

        // Unlike the login calls, these values travel in the POST parameter map rather than the
        // path; the iggId argument is sent under access_key and the uid under 3rd_access_key.
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_key", iggId);
        parameters.put("s_type", platFomType);
        parameters.put("3rd_access_key", uid);
        parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
        parameters.put("verification_code", verificationCode);
        IGGServiceRequest getRequest = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().
                        getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/GuestBind3rdByKey?short_code=1"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(com.syvitia.sdk.error.IGGException exception, JSONObject jSONObject, String responseStr) {
                        // A request failure is passed on with a null map and no logging.
                        if (exception.isOccurred()) {
                            loginListener.onLoginOperationFinished(exception, null);
                            return;
                        }
                        try {
                            Map<String, Object> result = new HashMap<String, Object>();
                            Log.w(TAG, "thirdAccountBind responseString : " + responseStr);
                            JSONObject jsonObj = new JSONObject(responseStr);
                            // shortErrCode is read twice, as text for the map and as an int for
                            // the test, so a non-numeric value makes getInt throw and the parse
                            // code is reported.
                            String shortErrCode = jsonObj.getString("shortErrCode");
                            // A non-zero code is not turned into an error: the listener still gets
                            // the non-occurred exception and a map whose shortErrCode the caller
                            // must inspect; success is added only when the code is 0.
                            if (jsonObj.getInt("shortErrCode") == 0) {
                                // return is read from the request layer's parsed object, not from
                                // the raw reply text.
                                String success = jSONObject.getString("return");
                                result.put("success", success);
                            }
                            result.put("shortErrCode", shortErrCode);
                            loginListener.onLoginOperationFinished(exception, result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
                        }
                    }
                }).build();

        IGGServiceCall serviceCall = new IGGServiceCall(IGGSDK.sharedInstance().getApplication());
        serviceCall.call(getRequest, new IGGCGIServiceLegacyRequest());
    }


	/**
	 * 第三方账号（Google Plus）登录
	 * @param loginInfo 登录相关信息
	 * @param loginListener 登录完成的监听器
	 */
	public void thirdAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener loginListener) throws Exception {

		String authCode = loginInfo.getGooglePlusToken();
		String guest = loginInfo.getGuest();

		Log.i(TAG, "deviceId=======>" + guest);
		String key = loginInfo.getKey();
		String deviceType = loginInfo.getDeviceType();
		String gameId = IGGSDK.sharedInstance().getGameId();
		int keepTime = loginInfo.getKeepTime();

		// The signature covers guest, secret key, key and game id in that order; it is computed
		// before the checks below and simply goes unused if one of them fails.
		String data = new MD5().getMD5ofStr(guest + IGGSDK.sharedInstance().getSecretKey() + key + gameId).toLowerCase(Locale.US);
		// Checks run in the order token, guest, game id; the first null or empty one is logged,
		// reported with its local code, and no request is sent.
		if (authCode == null || authCode.equals("")) {
			
			Log.e(TAG, "100001#Error parameter:m_google_plus_token");
			loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(MISSING_GOOGLE_TOKEN_ERROR_CODE)), null);
			return;
		}
		
		if (guest == null || guest.equals("")) {
			Log.e(TAG, "100007#Error parameter:m_guest");
			loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(MISSING_GUEST_ERROR_CODE)), null);
			return;
		}
		
		if (gameId == null || gameId.equals("")) {
			Log.e(TAG, "100006#Error parameter:m_game_id.");
			loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(MISSING_GAME_ID_ERROR_CODE)), null);
			return;
		}
		
		// Everything goes in the POST body; keep_time is sent as decimal text, so 3600 becomes
		// "3600".
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_google_plus_token", authCode);
		parameters.put("m_guest", guest);
		parameters.put("m_key", key);
		parameters.put("m_data", data);
		parameters.put("m_device_type", deviceType);
		parameters.put("m_game_id", gameId);
		parameters.put("keep_time", String.valueOf(keepTime));//过期时间
		
		IGGServiceRequest getRequest = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/google_plus_login_igg?short_code=1"))
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.UNFLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception,	JSONObject jsonObj, String responseStr) {
						if (exception.isOccurred()) {
							Log.w(TAG,"rdAccountLogin request failed: "+responseStr);			
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}

						Map<String, Object> result = new HashMap<String, Object>();

						try {
							JSONObject jsonObjShortCode = new JSONObject(responseStr);
							String shortErrCode = jsonObjShortCode.getString("shortErrCode");
							Log.i(TAG, "shortErrCode:"+shortErrCode);

							int shortErrCodeInt = Integer.parseInt(shortErrCode);
							// The same success test and required fields as guestLogin, but no uuid
							// or bindtype is copied and success passes on the received exception
							// rather than a fresh none-exception.
							if(shortErrCodeInt == 0){

								String iggid = jsonObj.getString("iggid");
								String login = jsonObj.getString("login");
								String accessKey = jsonObj.getString("access_key");
								String platformUid = jsonObj.getString("platformUid");
                                String hasBind = jsonObj.getString("hasbind");

								result.put("IggId", iggid);
								result.put("login", login);
								result.put("AccessKey", accessKey);
								result.put("platformUid", platformUid);
                                result.put("hasbind", hasBind);
								loginListener.onLoginOperationFinished(exception, result);
							}else{
								loginListener.onLoginOperationFinished(IGGException.exception(shortErrCode), null);
							}
						} catch (JSONException e) {
							Log.w(TAG, "rdAccountLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}

					}
				}).build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(getRequest, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * FacebookSDK
	 * 使用第三方key登录，例如:Facebook、GooglePlus等已有自有SDK的平台
	 */
	public void thirdFacebookAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener loginListener) throws Exception {

		// The third-party key and platform id are read from loginInfo; only the platform id is
		// checked here.
		String platform_key = loginInfo.getRdAccessKey();
		String platform_id = loginInfo.getPlatformId();
		
		// An empty or null platform id is thrown to the caller as an Exception before any request,
		// and the listener is not called.
		if (platform_id == null || platform_id.equals("")) {
			throw new Exception("100001#platform_id is null");
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The game id here comes from loginInfo, not from the IGGSDK singleton used by the guest
		// and Google Plus logins; verification code and flag are sent as their String.valueOf
		// text.
		parameters.put("platform_id", loginInfo.getPlatformId());
		parameters.put("platform_key", loginInfo.getRdAccessKey());
		parameters.put("s_type", loginInfo.getType());
		parameters.put("m_game_id", loginInfo.getGameId());
		parameters.put("verification_code",String.valueOf(loginInfo.getVerificationCode()));
		parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime()));
		parameters.put("facebookinfo", String.valueOf( loginInfo.getFlag()));
		

		IGGServiceRequest getRequest = new IGGServiceRequest.Builder()
				.serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(IGGSDK.sharedInstance().getApplication(), IGGRuleType.UMS, "/public/3rd_guest_login_igg_by_key?short_code=1"))
				.heads(null)
				.parameters(parameters)
				.method(IGGServiceRequest.RequestMethod.POST)
				.requestType(IGGServiceRequest.RequestType.FLAT_STRUCT)
				.requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
					@Override
					public void onFinished(IGGException exception,	JSONObject jsonObj, String responseStr) {
						if (exception.isOccurred()) {
							Log.w(TAG,"thirdFacebookAccountLogin request failed: "+responseStr);			
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}
						Map<String, Object> result = new HashMap<String, Object>();

						try {
							JSONObject jsonObjShortCode = new JSONObject(responseStr);
							String shortErrCode = jsonObjShortCode.getString("shortErrCode");
							Log.i(TAG, "shortErrCode:"+shortErrCode);

							int shortErrCodeInt = Integer.parseInt(shortErrCode);
							// On code 0 only IggId, AccessKey and platformUid are returned; this
							// map has no hasbind or login entry.
							if(shortErrCodeInt == 0){
								String iggid = jsonObj.getString("iggid");
								String accessKey = jsonObj.getString("access_key");
								String platformUid = jsonObj.getString("platformUid");
								
								result.put("IggId", iggid);
								result.put("AccessKey", accessKey);
								result.put("platformUid", platformUid);

								loginListener.onLoginOperationFinished(IGGException.noneException(), result);
							}else{
								loginListener.onLoginOperationFinished(IGGException.exception(shortErrCode), null);
							}
							
						} catch (JSONException e) {
							Log.w(TAG, "thirdFacebookAccountLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}
					}
				}).build();
		new IGGServiceCall(IGGSDK.sharedInstance().getApplication()).call(getRequest, new IGGCGIServiceLegacyRequest());
	}
	
	/**
	 * 使用WeChat授权码，获得iggid和access_key
	 * @param loginInfo 登录信息，authCode(授权码)必须
	 * @param loginListener 登录完成的监听器
	 * 注意：如果authCode为空，此接口抛出异常，不回调监听器。
	 */
	public void thirdWechatAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener loginListener) throws Exception {
		
		String authCode = loginInfo.getAuthCode();
		
		if (authCode == null || authCode.equals("")) {
			throw new Exception("Error parameter:wechat authCode");
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("platform_key", loginInfo.getAuthCode());
		parameters.put("s_type", loginInfo.getType());
		parameters.put("m_game_id", loginInfo.getGameId());
		parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime()));

		
		// Sent through the inherited CGIGetRequestForUnflatStruct with default headers instead of
		// IGGServiceCall, and the reply has no shortErrCode test: success depends only on all five
		// fields being present.
		super.CGIGetRequestForUnflatStruct(IGGURLHelper.getWeChatAPI("/auth"),	parameters, new IGGDefaultRequestHeaders(),
				new CGIRequestListener() {
					
					@Override
					public void onCGIRequestFinished(IGGException exception, JSONObject jsonObj, String responseStr) {
						if (exception.isOccurred()) {
							Log.w(TAG,"thirdWechatAccountLogin request failed: "+responseStr);			
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}
						
						Log.w(TAG,"thirdWechatAccountLogin request: "+responseStr);
						
						Map<String, Object> result = new HashMap<String, Object>();
						
						try {
							String iggid = jsonObj.getString("iggid");
							String accessKey = jsonObj.getString("access_key");
							String platformUid = jsonObj.getString("platformUid");
							String hasbind = jsonObj.getString("hasbind");
							// wechat_info is read with getString and stored as text in the map.
							String weChatInfo = jsonObj.getString("wechat_info");
							
							result.put("IggId", iggid);
							result.put("AccessKey", accessKey);
							result.put("platformUid", platformUid);
							result.put("hasbind", hasbind);
							result.put("wechat_info", weChatInfo);
							// Success passes on the received exception, which reports no error at
							// this point.
							loginListener.onLoginOperationFinished(exception, result);
						} catch (JSONException e) {
							Log.w(TAG, "thirdWechatAccountLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 使用第三方授权码，获得iggid和access_key
	 * @param loginInfo 登录信息，authCode(授权码)必须；另含platform_id、game_id、keep_time
	 * @param loginListener 登录完成的监听器
	 * 注意：如果authCode为空，此接口抛出异常，不回调监听器。
	 */
	public void thirdAccountCommonLogin(IGGLoginInfo loginInfo, final LoginOperationListener loginListener) throws Exception {
		
		String authCode = loginInfo.getAuthCode();
		
		if (authCode == null || authCode.equals("")) {
			throw new Exception("Error parameter: authCode");
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("platform_key", loginInfo.getAuthCode());
		parameters.put("platform_id", loginInfo.getPlatformId());
		parameters.put("s_type", loginInfo.getType());
		parameters.put("m_game_id", loginInfo.getGameId());
		// TextUtils.equals accepts null, so a missing type simply skips the Twitter-only
		// platform_key_secret parameter.
		if(TextUtils.equals(loginInfo.getType(), "Twitter")) parameters.put("platform_key_secret", loginInfo.getPlatformSecret());

		parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime()));

		Log.i(TAG, "platform_id" + loginInfo.getPlatformId() +
				"m_game_id" + loginInfo.getGameId() + "keep_time" + String.valueOf(loginInfo.getKeepTime()));
		// Uses the third-party service's auth path rather than the WeChat one; the platform is
		// told by s_type.
		super.CGIGetRequestForUnflatStruct(IGGURLHelper.getThirdAccoutServiceAPI("/auth"),	parameters, new IGGDefaultRequestHeaders(),
				new CGIRequestListener() {
					
					@Override
					public void onCGIRequestFinished(IGGException exception, JSONObject jsonObj, String responseStr) {
						if (exception.isOccurred()) {
							Log.w(TAG,"thirdAccountCommonLogin request failed: "+responseStr);

							loginListener.onLoginOperationFinished(exception, null);
							return;
						}
						
						Log.w(TAG,"thirdAccountCommonLogin request: "+responseStr);
						
						Map<String, Object> result = new HashMap<String, Object>();
						
						try {
							// Five fields are required here, including login; as with the WeChat
							// login, no server error code is checked and any missing field gives
							// the parse code.
							String iggid = jsonObj.getString("iggid");
							String accessKey = jsonObj.getString("access_key");
							String platformUid = jsonObj.getString("platformUid");
							String hasbind = jsonObj.getString("hasbind");
							String login = jsonObj.getString("login");

							result.put("IggId", iggid);
							result.put("AccessKey", accessKey);
							result.put("platformUid", platformUid);
							result.put("hasbind", hasbind);
							result.put("login", login);

							loginListener.onLoginOperationFinished(exception, result);
						} catch (JSONException e) {
							Log.w(TAG, "thirdAccountCommonLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 进行微信帐号与已存在账号的绑定操作
	 * @param iggId 已存在的IggId
	 * @param uid 第三方平台的uid
	 * @param loginListener 绑定完成的回调接口
	 */
	public void weChatAccountBind(String iggId, String uid, final LoginOperationListener loginListener) {
		
		// force is fixed at "0", s_type at "WeChat", and the iggId argument is sent as access_key.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", iggId);
		parameters.put("s_type", "WeChat");
		parameters.put("force", "0");
		parameters.put("3rd_access_key", uid);//第三方提供
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		super.CGIGetRequestForUnflatStruct(IGGURLHelper.getWeChatAPI("/bind"), parameters, new IGGDefaultRequestHeaders(),
				new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException exception, JSONObject jsonObj, String responseStr) {
						Map<String, Object> result = new HashMap<String, Object>();
						// Unlike the other failures reported to a LoginOperationListener, this one
						// passes an empty map rather than null.
						if (exception.isOccurred()) {
							loginListener.onLoginOperationFinished(exception, result);
							return;
						}
						
						try {
							Log.w(TAG, "thirdAccountBind request : "+responseStr);
							if (exception.isNone()) {
								// errCode comes from the raw reply text, while return and
								// wechat_info come from the parsed jsonObj.
								JSONObject jsonObj2 = new JSONObject(responseStr);
								// Only errCode 0 adds success and, when present, wechat_info;
								// errCode is added either way, so a non-zero code reaches the
								// listener as a none-exception whose map holds just errCode.
								if(jsonObj2.getInt("errCode") == 0) {
									result.put("success", jsonObj.getString("return"));
									
									if (jsonObj.has("wechat_info")) {
										// getJSONObject needs wechat_info to be a JSON object; a
										// string or number there throws and the whole bind reports
										// the parse code.
										result.put("wechat_info", jsonObj.getJSONObject("wechat_info").toString());
									}
								}

								result.put("errCode", jsonObj2.getString("errCode"));
								
								loginListener.onLoginOperationFinished(IGGException.noneException(), result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
						}
					}
				});
	}

	/**
	 * 第三方账号绑定
	 * @param loginInfo 绑定相关信息
	 * @param listener 绑定完成的回调接口
	 */
	public void thirdAccountCommonBind(IGGLoginInfo loginInfo, final BindThirdAccoutListener listener) {
		
		// Takes the access key and third-party key from loginInfo instead of separate arguments,
		// fixes force at "0", and adds platform_key_secret only for Twitter.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", loginInfo.getAccessKey());
		parameters.put("platform_id", loginInfo.getPlatformId());
		parameters.put("s_type", loginInfo.getType());
		parameters.put("force", "0");
		parameters.put("3rd_access_key", loginInfo.getRdAccessKey());
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		if(TextUtils.equals(loginInfo.getType(), "Twitter")) parameters.put("platform_key_secret", loginInfo.getPlatformSecret());
		// Goes to the third-party service's bind path, the counterpart of
		// thirdAccountCommonLogin's auth path.
		super.CGIGetRequestForUnflatStruct(IGGURLHelper.getThirdAccoutServiceAPI("/bind"), parameters, new IGGDefaultRequestHeaders(),
				new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException exception, JSONObject jsonObj, String responseStr) {
						Map<String, Object> result = new HashMap<String, Object>();
						if (exception.isOccurred()) {
							// A request failure delivers an empty map; a parse failure further
							// down delivers null.
							listener.onBindFinished(exception, result);
							return;
						}
						try {
							Log.w(TAG, "thirdAccountBind request : "+responseStr);
							if (exception.isNone()) {
								JSONObject jsonObj2 = new JSONObject(responseStr);
								// As in weChatAccountBind, errCode 0 adds success from jsonObj,
								// and errCode is always copied from the raw reply, so the caller
								// must check it.
								if(jsonObj2.getInt("errCode") == 0) {
									result.put("success", jsonObj.getString("return"));
								}
								
								result.put("errCode", jsonObj2.getString("errCode"));
								
								listener.onBindFinished(IGGException.noneException(), result);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listener.onBindFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
						}
					}
				});
	}
	
	/**
	 * 使用Amazon授权码，获得iggid和access_key
	 * @param loginInfo 登录信息，authCode(亚马逊授权码)必须
	 * @param loginListener 登录完成的监听器
	 */
	public void thirdAmazonAccountLogin(IGGLoginInfo loginInfo, final LoginOperationListener loginListener) throws Exception {
		
		// The Amazon token is read from loginInfo's auth code and must be non-empty, or an
		// Exception is thrown without calling the listener.
		String accessToken = loginInfo.getAuthCode();
		
		if (accessToken == null || accessToken.equals("")) {
			throw new Exception("Error parameter:Amazon authCode");
		}
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("platform_key", loginInfo.getAuthCode());
		parameters.put("s_type", loginInfo.getType());
		parameters.put("m_game_id", loginInfo.getGameId());
		parameters.put("keep_time", String.valueOf(loginInfo.getKeepTime()));

		
		// Uses the same URL helper and /auth path as thirdWechatAccountLogin; what sets this call
		// apart is the s_type value taken from loginInfo.
		super.CGIGetRequestForUnflatStruct(IGGURLHelper.getWeChatAPI("/auth"),	parameters, new IGGDefaultRequestHeaders(),
				new CGIRequestListener() {
					
					@Override
					public void onCGIRequestFinished(IGGException exception, JSONObject jsonObj, String responseStr) {
						if (exception.isOccurred()) {
							Log.w(TAG,"thirdAmazonAccountLogin request failed: "+responseStr);			
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}
						
						Log.w(TAG,"thirdAmazonAccountLogin request: "+responseStr);
						
						Map<String, Object> result = new HashMap<String, Object>();
						
						try {
							// Reply handling matches thirdAccountCommonLogin: five required fields
							// and no server error code check.
							String iggid = jsonObj.getString("iggid");
							String accessKey = jsonObj.getString("access_key");
							String platformUid = jsonObj.getString("platformUid");
							String hasbind = jsonObj.getString("hasbind");
							String login = jsonObj.getString("login");

							result.put("IggId", iggid);
							result.put("AccessKey", accessKey);
							result.put("platformUid", platformUid);
							result.put("hasbind", hasbind);
							result.put("login", login);
							loginListener.onLoginOperationFinished(exception, result);
						} catch (JSONException e) {
							Log.w(TAG, "thirdAmazonAccountLogin JSONException: "+e.getMessage());
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 进行Amazon帐号与已存在账号的绑定操作
	 * @param iggId 已存在的IggId
	 * @param uid 第三方平台的uid
	 * @param loginListener 绑定完成的回调接口
	 */
	public void amazonAccountBind(String iggId, String uid, final LoginOperationListener loginListener) {
		
		// Same parameter set as weChatAccountBind with s_type fixed at "Amazon", sent to the
		// getWeChatAPI bind path.
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", iggId);
		parameters.put("s_type", "Amazon");
		parameters.put("force", "0");
		parameters.put("3rd_access_key", uid);
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		super.CGIGetRequestForUnflatStruct(IGGURLHelper.getWeChatAPI("/bind"), parameters, new IGGDefaultRequestHeaders(),
				new CGIRequestListener() {

					@Override
					public void onCGIRequestFinished(IGGException exception, JSONObject jsonObj, String responseStr) {
						Map<String, Object> result = new HashMap<String, Object>();
						// On request failure the listener gets null, not the empty map created
						// just above.
						if (exception.isOccurred()) {
							loginListener.onLoginOperationFinished(exception, null);
							return;
						}
						
						try {
							Log.w(TAG, "amazonAccountBind request : " + responseStr);
							JSONObject jsonObj2 = new JSONObject(responseStr);
							// errCode and errStr are both required in the raw reply; errStr is
							// stored under the key errDesc.
							result.put("errCode", jsonObj2.getString("errCode"));
							result.put("errDesc", jsonObj2.getString("errStr"));
							// errCode is compared as the string "0"; any other code still reaches
							// the listener as a none-exception carrying errCode and errDesc but no
							// success.
							if (jsonObj2.getString("errCode").equals("0"))
								result.put("success", jsonObj.getString("return"));

							loginListener.onLoginOperationFinished(IGGException.noneException(), result);
						} catch (JSONException e) {
							e.printStackTrace();
							loginListener.onLoginOperationFinished(IGGException.exception(String.valueOf(JSON_PARSE_ERROR_CODE)), null);
						}
					}
				});
	}

}
