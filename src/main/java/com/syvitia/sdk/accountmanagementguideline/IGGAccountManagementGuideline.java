/*
 * Keeps a cached profile of the signed-in user and hands out lazily created scene objects for
 * login, binding and email password reset. The profile holds the user's ID, login type, bound
 * accounts and, when the configuration is mainland China, a real-name verification state. loadUser
 * returns the cached profile when it matches the current session, and otherwise calls
 * loadUserFromNetwork. That method builds a fresh profile, asks the account service for bound
 * accounts limited to the compat proxy's login types, parses each JSON entry, and may chain a
 * real-name request before notifying the listener. Static helpers choose a localized strings asset
 * from two digits of the game ID, cache its text per language code, and look up keys in it.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginDelegate;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.account.service.AccountService;
import com.syvitia.sdk.account.service.CheckBoundResultListener;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.realname.IGGVerificationStateListener;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationResult;
import com.syvitia.sdk.realname.bean.IGGRealNameVerificationState;
import com.syvitia.sdk.utils.factory.MiscFactory;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;
import com.syvitia.util.SensitiveUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IGGAccountManagementGuideline {

	public static final String TAG = "Guideline";

	private static IGGAccountManagementGuideline instance;

	/**
	 * Static, so it is shared by every instance; it is keyed by language code and holds a whole
	 * asset file's text, so each language is read from the assets only once.
	 */
	private static HashMap<String, String> assetCache = new HashMap<String, String>();

	private IGGAccountManagementGuidelineDelegate delegate;

	private IGGUserProfile userProfile;

	private AccountService accountService;

	private IGGLogin login;

	private IGGAccountLoginScene accountLoginScene;

	private IGGAccountBindScene accountBindScene;

	private IGGEmailPasswordResetScene emailPasswordResetScene;

	/**
	 * Replaced only through setCompatProxy, which ignores null, so this field stays non-null; its
	 * login types filter the binding request.
	 */
	private IGGAccountManagerGuidelineCompatProxy compatProxy = new IGGAccountManagerGuidelineDefaultCompatProxy();

	public interface IGGAccountManagementGuidelineListener {

		public void onComplete(IGGException error, IGGUserProfile profile);
	}

	public IGGAccountManagementGuideline(IGGLogin login) {
		super();
		this.login = login;
		this.accountService = MiscFactory.getAccountService();
		// Clearing only the ID and the bindings makes the check in loadUser fail on its next call,
		// which forces a network fetch. The login type and verification state remain on the old
		// object until that fetch replaces it.
		ModulesManager.notificationCenter().addObserver("new_user_login", new IGGNotificationCenter.Observer() {
			@Override
			public void onNotification(IGGNotification notification) {
				LogUtils.d("Guideline", "rec new user login.");
				getUserProfile().setIGGID(null);
				getUserProfile().setBindingProfiles(null);
			}
		});
	}

	/**
	 * Does nothing when no profile exists yet or the argument is null; it creates the list on
	 * first use and appends without checking whether the same key is already present.
	 */
	public void addUserBindingProfile(IGGUserBindingProfile profile) {
		if (userProfile != null) {
			if (profile != null) {
				if (userProfile.getBindingProfiles() == null) {
					userProfile.setBindingProfiles(new ArrayList<IGGUserBindingProfile>());
				}
				userProfile.getBindingProfiles().add(profile);
			}
		}
	}
	/**
	 * Get account login scene
	 *
	 * @param context
	 *            The context
	 * @return {@link IGGAccountLoginScene} Account login scene
	 */
	public IGGAccountLoginScene getAccountLoginScene(Context context) {
		// Built once; later calls return the same scene and ignore the context they pass.
		if (accountLoginScene == null) {
			accountLoginScene = new IGGAccountLoginScene(context,login);
		}
		return accountLoginScene;
	}

	/**
	 * Get account binding scene
	 *
	 * @param context
	 *            The context
	 * @return {@link IGGAccountBindScene} Account binding scene
	 */
	public IGGAccountBindScene getAccountBindScene(Context context) {
		if (accountBindScene == null) {
			// The bind scene receives this guideline, not the login object that the other two
			// scenes get.
			accountBindScene = new IGGAccountBindScene(context,this);
		}
		return accountBindScene;
	}

	/**
	 * Get the email password reset scene
	 *
	 * @param context
	 *            The context
	 * @return {@link IGGEmailPasswordResetScene} The email password reset
	 *         scene
	 */
	public IGGEmailPasswordResetScene getEmailPasswordResetScene(Context context) {
		if (emailPasswordResetScene == null) {
			emailPasswordResetScene = new IGGEmailPasswordResetScene(context,login);
		}
		return emailPasswordResetScene;
	}

	/**
	 * Get the account management guideline compat proxy
	 *
	 * @return {@link IGGAccountManagerGuidelineCompatProxy} the account management guideline compat proxy.
	 */
	public IGGAccountManagerGuidelineCompatProxy getProxy() {
		return compatProxy;
	}

	/**
	 * Never returns null, so callers such as the notification observer can dereference the result
	 * directly.
	 */
	public IGGUserProfile getUserProfile() {
		if (userProfile == null) {
			userProfile = new IGGUserProfile();
		}

		return userProfile;
	}

	/**
	 * Load the user profile, from memory when it belongs to the current session, else from the network.
	 * @param callback The result callback
	 */
	public void loadUser(IGGAccountManagementGuidelineListener callback) {
		IGGUserProfile userProfile = getUserProfile();
		// The cache is used only when bindings are loaded and the cached ID is non-empty and equal
		// to the session's. Example: cached "A" with session "B" goes to the network.
		if (userProfile == null || userProfile.getBindingProfiles() == null ||
				TextUtils.isEmpty(userProfile.getIGGID()) ||
				!userProfile.getIGGID().equals(IGGSessionManager.sharedInstance().currentSession().getIGGId())) {
			loadUserFromNetwork(callback);
		}
		else {
			// In mainland China the listener gets the cached profile right away and then a second
			// callback once the real-name state arrives.
			if(IGGConfigurationManager.sharedInstance().configuration().isChinaMainland()){
				IGGException error = IGGException.noneException();
				callback.onComplete(error, this.userProfile);
				requestRealNameVerification(userProfile, userProfile.getIGGID(), callback);
			} else {
				IGGException error = IGGException.noneException();
				callback.onComplete(error, this.userProfile);
			}
		}

	}

	/**
	 * Load user profile from the network.
	 * @param listener The result callback
	 */
	public void loadUserFromNetwork(final IGGAccountManagementGuidelineListener listener) {
		// The field is replaced before the request, so the profile captured in
		// requestBindingProfiles is the one the response fills in.
		userProfile = new IGGUserProfile();
		final String iggId = IGGSessionManager.sharedInstance().currentSession().getIGGId();
		userProfile.setIGGID(iggId);
		userProfile.setLoginType(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSessionManager.sharedInstance().currentSession().getLoginType()));
		requestBindingProfiles(iggId, listener);
	}


	/**
	 * Request the user's binding profiles
	 * @param iggId Current logged iggid.
	 * @param listener The result callback.
	 */
	private void requestBindingProfiles(final String iggId, final IGGAccountManagementGuidelineListener listener) {
		// Captured so that a response writes into the profile from its own request, even if the
		// field is replaced meanwhile.
		final IGGUserProfile requestedProfile = userProfile;
		List<String> supportedLoginTypes = compatProxy.getSupportedLoginTypes();
		String loginTypes = joinStrings(supportedLoginTypes);
		accountService.requestBindingProfile(IGGSessionManager.sharedInstance().currentSession().getAccesskey(), loginTypes, new CheckBoundResultListener() {
			@Override
			public void onComplete(IGGException error, List<String> profiles) {
				// On failure the listener gets a null profile; the fresh profile keeps null
				// bindings, so the next loadUser fetches again.
				if (error.isOccurred()) {
					listener.onComplete(error, null);
					return;
				}

				List<IGGUserBindingProfile> bindingProfiles = new ArrayList<IGGUserBindingProfile>();
				// With no bound accounts an empty list is stored and the listener is called at
				// once, without the real-name request even in mainland China.
				if (profiles == null || profiles.size() == 0) {
					requestedProfile.setBindingProfiles(bindingProfiles);
					listener.onComplete(error, requestedProfile);
					return;
				}

				try {
					// Each entry is a JSON string; getString throws when "type", "key" or "label"
					// is missing, which abandons the whole list.
					for (int i=0; i<profiles.size(); i++) {
						String profile = profiles.get(i);
						JSONObject object = new JSONObject(profile);

						IGGUserBindingProfile userBindingProfile = new IGGUserBindingProfile();
						String type = object.getString("type");
						userBindingProfile.setType(type);
						// Every returned entry is an existing binding, so hasBound is set to true
						// unconditionally.
						userBindingProfile.setHasBound(true);
						userBindingProfile.setKey(object.getString("key"));
						String label = object.getString("label");
						// An empty label leaves the display name unset.
						if (!TextUtils.isEmpty(label)) {
							userBindingProfile.setDisplayName(label);
						}

						bindingProfiles.add(userBindingProfile);
					}

					// Bindings are assigned only after all entries parse, so a parse failure
					// leaves them null and the next load refetches.
					requestedProfile.setBindingProfiles(bindingProfiles);
					if(IGGConfigurationManager.sharedInstance().configuration().isChinaMainland()){
						requestRealNameVerification(requestedProfile, iggId, listener);
					} else {
						listener.onComplete(error, requestedProfile);
					}

				} catch (JSONException e) {
					LogUtils.e(TAG, "", e);
					// A parse failure is reported as a coded error wrapping an inner code, with a
					// null profile.
					error = IGGException.exception("111505", "10").underlyingException(IGGException.exception("5001"));
					listener.onComplete(error, null);
				}

			}
		});
	}

	/**
	 * Request the real name verification state
	 * @param profile The profile the state is set on
	 * @param iggId Current logged iggid
	 * @param listener The result callback.
	 */
	private void requestRealNameVerification(final IGGUserProfile profile, final String iggId, final IGGAccountManagementGuidelineListener listener) {
		LogUtils.d(TAG, "requestRealNameVerificationService:" + iggId);
		IGGVerificationStateListener verificationListener = new IGGVerificationStateListener() {
			@Override
			public void onResult(IGGException error,  final IGGRealNameVerificationResult result, long serverTime) {
				// A non-null result sets the state and passes the received error through
				// unchanged. With a null result, the listener is called only if an error occurred.
				if (result != null) {
					IGGRealNameVerificationState state = result.getState();
					profile.setRealNameVerificationState(state);
					listener.onComplete(error, profile);
				}
				else {
					if (error.isOccurred()) {
						LogUtils.e(TAG, "request RealNameVerification error.");
						// The service error is wrapped in a coded exception and the profile is
						// reported as null.
						listener.onComplete(IGGException.exception("111504", null, "20", error), null);
					}
				}
			}
		};
		MiscFactory.getRealNameVerification().requestState(verificationListener);

	}

	/**
	 * Get the assets file content
	 * @param context The context
	 * @param file The file path
	 * @param cacheKey The cache key
	 * @return The localized file's content
	 */
	private static String loadAssetContent(Context context, String file, String cacheKey){
		// The lookup uses the cache key, not the file path, so each key must map to exactly one
		// file; here a language code always yields the same file name.
		String jsonString = assetCache.get(cacheKey);
		if(!TextUtils.isEmpty(jsonString))return jsonString;
		StringBuilder buf=new StringBuilder("");
	    String str="";
	    try {
	        InputStream json=context.getAssets().open(file);
	        BufferedReader in= new BufferedReader(new InputStreamReader(json, "UTF-8"));
	        // readLine drops line breaks and the lines are joined without separators, which JSON
	        // text tolerates.
	        while((str=in.readLine()) != null){
	            buf.append(str);
	        }
	        in.close();
	        jsonString=buf.toString();
	        assetCache.put(cacheKey, jsonString);
	    } catch (Exception e) {
	        LogUtils.e(TAG, "", e);
	    }
	    return jsonString;
	}

	public static String localStringByKey(Context context, String key)
	{
		String value;
		// A game ID of 10 or 11 characters selects the language from its digits; any other ID
		// falls back to English.
		if (isGameIdValid()) {
			String languageCode = getLanguageCode();
			String fileName = getFileName(languageCode);
			String jsonString = loadAssetContent(context, fileName, languageCode);
			value = getJsonString(jsonString, key);
		}
		else {
			String languageCode = "en";
			String fileName = getFileName(languageCode);
			String content = loadAssetContent(context, fileName, languageCode);
			value = getJsonString(content, key);
		}

		// For the GAMES_HUB family the value is post-processed; if that throws, the unprocessed
		// value is kept.
		if(IGGConfigurationManager.sharedInstance().configuration().getFamily() == IGGSDKConstant.IGGFamily.GAMES_HUB){
			LogUtils.d(TAG, "Family GAMES_HUB");
			try {
				value = SensitiveUtils.removeTelatedCompanySpecificCharacters(value);
			} catch (Exception e) {
				LogUtils.e(TAG, "", e);
			}
		}

		return value;
	}

	/**
	 * Maps a language code to its asset path. Some codes differ from their folder names: "id" maps
	 * to tips-in-rID, "kr" to tips-ko and "my" to tips-ms-rMY. "en" and any unknown code use the
	 * default tips folder.
	 */
	private static String getFileName(String languageCode) {
		String fileName;
		if (TextUtils.equals(languageCode, "en")) {
			fileName = "guideline-localization/tips/strings.json";
		}
		else if (TextUtils.equals(languageCode, "zh-Hant")) {
			fileName = "guideline-localization/tips-zh-rTW/strings.json";
		}
		else if (TextUtils.equals(languageCode, "de")) {
			fileName = "guideline-localization/tips-de/strings.json";
		}
		else if (TextUtils.equals(languageCode, "fr")) {
			fileName = "guideline-localization/tips-fr/strings.json";
		}
		else if (TextUtils.equals(languageCode, "ru")) {
			fileName = "guideline-localization/tips-ru/strings.json";
		}
		else if (TextUtils.equals(languageCode, "ja")) {
			fileName = "guideline-localization/tips-ja/strings.json";
		}
		else if (TextUtils.equals(languageCode, "es")) {
			fileName = "guideline-localization/tips-es/strings.json";
		}
		else if (TextUtils.equals(languageCode, "th")) {
			fileName = "guideline-localization/tips-th/strings.json";
		}
		else if (TextUtils.equals(languageCode, "id")) {
			fileName = "guideline-localization/tips-in-rID/strings.json";
		}
		else if (TextUtils.equals(languageCode, "it")) {
			fileName = "guideline-localization/tips-it/strings.json";
		}
		else if (TextUtils.equals(languageCode, "kr")) {
			fileName = "guideline-localization/tips-ko/strings.json";
		}
		else if (TextUtils.equals(languageCode, "my")) {
			fileName = "guideline-localization/tips-ms-rMY/strings.json";
		}
		else if (TextUtils.equals(languageCode, "vi")) {
			fileName = "guideline-localization/tips-vi/strings.json";
		}
		else if (TextUtils.equals(languageCode, "tr")) {
			fileName = "guideline-localization/tips-tr-rTR/strings.json";
		}
		else if (TextUtils.equals(languageCode, "ar")) {
			fileName = "guideline-localization/tips-ar/strings.json";
		}
		else if (TextUtils.equals(languageCode, "zh-Hans")) {
			fileName = "guideline-localization/tips-zh-rCN/strings.json";
		}
		else if (TextUtils.equals(languageCode, "pt")) {
			fileName = "guideline-localization/tips-pt/strings.json";
		}
		else if (TextUtils.equals(languageCode, "uk")) {
			fileName = "guideline-localization/tips-uk-rUA/strings.json";

		}
		else {
			fileName = "guideline-localization/tips/strings.json";
		}

		return fileName;
	}

	private static boolean isGameIdValid()
	{
		String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
		if (TextUtils.isEmpty(gameId)) return false;
		// Guarantees the length that substring(4, 6) in getLanguageCode needs.
		return gameId.length() == 10 || gameId.length() == 11;
	}

	/**
	 * Returns "" whenever parsing the text or reading the key throws, so callers never receive
	 * null from here.
	 */
	private static String getJsonString(String jsonString, String item)
	{
		String key = item;
		String value = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			value=jsonObject.getString(key);
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}

		return value;
	}

	private static String getLanguageCode() {
		String gameId = IGGConfigurationManager.sharedInstance().configuration().getGameId();
		// Uses the fifth and sixth characters. Example: "0000070000" yields "07", which becomes
		// "ru" and then tips-ru/strings.json.
		String code = gameId.substring(4, 6);
		LogUtils.i(TAG, "languageCode:" + code);
		String language = "";

		if (TextUtils.equals(code, "01")) {
			language = "en";
		} else if (TextUtils.equals(code, "02")) {
			language = "zh-Hant";
		} else if (TextUtils.equals(code, "05")) {
			language = "de";
		} else if (TextUtils.equals(code, "06")) {
			language = "fr";
		} else if (TextUtils.equals(code, "07")) {
			language = "ru";
		} else if (TextUtils.equals(code, "08")) {
			language = "ja";
		} else if (TextUtils.equals(code, "09")) {
			language = "es";
		} else if (TextUtils.equals(code, "10")) {
			language = "th";
		} else if (TextUtils.equals(code, "11")) {
			language = "id";
		} else if (TextUtils.equals(code, "12")) {
			language = "it";
		} else if (TextUtils.equals(code, "13")) {
			language = "kr";
		} else if (TextUtils.equals(code, "14")) {
			language = "my";
		} else if (TextUtils.equals(code, "15")) {
			language = "vi";
		} else if (TextUtils.equals(code, "16")) {
			language = "tr";
		} else if (TextUtils.equals(code, "18")) {
			language = "ar";
		} else if (TextUtils.equals(code, "19")) {
			language = "zh-Hans";
		} else if (TextUtils.equals(code, "22")) {
			language = "pt";
		} else if (TextUtils.equals(code, "24")) {
			language = "uk";
		} else {
			language = "en";
		}

		return language;
	}

	/**
	 * Joins with commas and trims the trailing one: ["a","b"] becomes "a,b", and an empty list
	 * gives "".
	 */
	private String joinStrings(List<String> strings) {
		String str = "";
		for (int i = 0; i < strings.size(); i++) {
			str = str + strings.get(i) + ",";
		}
		if (!str.equals("")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	void reset() {
	}

	/**
	 * Synchronized with notifySessionExpired so a delegate swap and a delegate read cannot
	 * interleave. Each call installs a new login delegate that routes session expiry back into
	 * this object.
	 */
	public synchronized void setAccountManagementGuidelineDelegate(
			IGGAccountManagementGuidelineDelegate delegate) {

		this.delegate = delegate;

		login.setLoginDelegate(new IGGLoginDelegate() {
			@Override
			public void onSessionExpired(IGGSession session) {
				notifySessionExpired(session);
			}
		});
	}

	public synchronized void notifySessionExpired(IGGSession session) {
		// With no delegate set, the expiry notice is dropped.
		if (delegate != null) {
			delegate.onSessionExpired(session);
		}
	}

	/**
	 * Set the compat proxy.
	 * @param proxy The compat proxy.
	 */
	public void setCompatProxy(IGGAccountManagerGuidelineCompatProxy proxy) {
		if (proxy == null) return;
		compatProxy = proxy;
	}
}
