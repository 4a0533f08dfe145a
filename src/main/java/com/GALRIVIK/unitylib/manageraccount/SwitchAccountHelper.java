/*
 * Runs account switching for a Unity game through the IGG SDK, reporting each outcome as a status
 * string to the Unity object "SdkManager". Each login entry point first runs a checkCandidate step
 * that finds whether a guest, passport or third-party credential is already bound to an account.
 * That step stores its results in m_hasBound, m_thirdProfile and m_passportResult. A later
 * force-login call reads those fields to either create a new account or log in to the bound one,
 * so the check has to run first. When the view reports a relogin, a successful login calls
 * view.waitingAutoLogin() instead of sending a Unity message.
 */
package com.GALRIVIK.unitylib.manageraccount;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.GALRIVIK.unitylib.DataAnalyticsHelper;
import com.GALRIVIK.unitylib.utils.Utils;
import com.GALRIVIK.unitylib.wechatlogin.WeChatLogin;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGGoogleAccountAuthenticationProfile;
import com.syvitia.sdk.account.bean.IGGHuaweiAuthenticationProfileV2;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGGuestLoginScene;
import com.syvitia.sdk.account.IGGAccountLogin;
import com.syvitia.sdk.account.IGGAccountSession;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginContext;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginResult;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGPassportLoginScene;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.error.IGGException;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

public class SwitchAccountHelper {
	public static final String TAG = "SwitchAccountHelper";
	/**
	 * Unity method on SdkManager that receives guest results; the other flows pick their method
	 * name through getPlatformName().
	 */
	public static final String LOGIN_GUEST_FINISH = "loginGuestFinish";
    private Activity activity;
	private SwitchAccountView view;
	/**
	 * Written by every checkCandidate callback (guest, passport and third-party alike), so the
	 * most recent check decides whether the next force call runs createAndLogin or login.
	 */
	private boolean m_hasBound;
	/**
	 * Credential kept for the force step; its platform string selects both the Unity callback name
	 * and the force routine, and "gpc" marks the passport flow.
	 */
	private IGGThirdPartyAuthorizationProfile m_thirdProfile;
	/**
	 * Set only by loginByIGGAccount; forceLoginIGG uses its context to finish the login.
	 */
	private IGGPassportLoginResult m_passportResult;
	private WeChatLogin wxlogin;

	public SwitchAccountHelper(Activity activity, SwitchAccountView view) {
		this.activity = activity;
		this.view = view;
		m_hasBound = false;
		m_thirdProfile = null;
		m_passportResult = null;
		wxlogin = null;
	}

	/**
	 * Unbound guests report "5"; bound guests report "4|candidateUserId", unless in relogin mode,
	 * where forceLoginDeviceGuest logs in at once.
	 */
	public void loginByLoginGuest() {
        //首先调用GuestLoginScene.checkCandidate()方法，检查访客账号是否已和某个IGG账号绑定。
        //根据标记信息，选择使用绑定操作或创建并登录。
        IGGSDK.kungfu().getPreparedAccountManagementGuideline()
                .getAccountLoginScene(activity)
                .getGuestLoginScene()
                .checkCandidate(new IGGGuestLoginScene.IGGGuestLoginCheckingListener() {
                    @Override
                    public void onComplete(IGGException e, boolean hasBound, String candidateUserId) {

                        // Returning here leaves m_hasBound at whatever an earlier check set.
                        if (e.isOccurred()) {
                            showError(e);
                            return;
                        } else {
                            m_hasBound = hasBound;
                        }
                        if(!hasBound){

                            UnityPlayer.UnitySendMessage("SdkManager", LOGIN_GUEST_FINISH, "5");
                        }else {
                            if (view.getIsReLogin()) {
                                forceLoginDeviceGuest();
                            } else
                                UnityPlayer.UnitySendMessage("SdkManager", LOGIN_GUEST_FINISH, "4|" + candidateUserId);
                        }
                    }
                });
	}

	/**
	 * A false flag leaves the sign-up flag untouched; only a newly created account clears it.
	 */
	public final void SetIsAccountNewlyCreated(boolean is_acccount_newly_created){
		Log.d(TAG, "SignUp SetIsAccountNewlyCreated: " + is_acccount_newly_created);
		if(is_acccount_newly_created)
			DataAnalyticsHelper.ClearSignUpFlag();
	}

	/**
	 * Relies on m_hasBound from the last check; with no check since construction it is false, so a
	 * new guest account is created.
	 */
	public void forceLoginDeviceGuest() {
		//强制登录设备访客账号
		IGGGuestLoginScene guestLoginScene = IGGSDK.kungfu()
				.getPreparedAccountManagementGuideline().getAccountLoginScene(activity)
				.getGuestLoginScene();
		if (!m_hasBound) {
			// Create a new Guest Account and Log in.
			guestLoginScene.createAndLogin(new IGGGuestLoginScene.IGGGuestCreateAndLoginListener() {
				@Override
				public void onComplete(IGGException e, IGGSession session) {
					if (e.isNone()) {
						//仅代表GPC网络请求层面的结果，不代表登录结果，需要再通过session的有效性判断用户是否登录成功
						if (session.isValid()){
							Log.e(TAG,session.getIGGId() +"===>"+session.getLoginType());
							SetIsAccountNewlyCreated(session.isAccountNewlyCreated());
							if(view.getIsReLogin()){
								view.waitingAutoLogin();
							}else
								UnityPlayer.UnitySendMessage("SdkManager", LOGIN_GUEST_FINISH, "0|0");
						}
					} else {
						// Every failure reports "1|0" to Unity, whatever the error code is; the
						// code only goes to the log.
						Log.e(TAG, " error code: " + e.getCode() + " " + e.getUnderlyingException().getCode());
						UnityPlayer.UnitySendMessage("SdkManager", LOGIN_GUEST_FINISH, "1|"+"0");
					}
				}
			});
		} else {
			//Log in.
			guestLoginScene.login(new IGGGuestLoginScene.IGGGuestLoginListener() {
				@Override
				public void onComplete(IGGException e, IGGSession session) {
					if (e.isNone()) {
						// Log in successfully.
						if (session.isValid()) {
							// Authentication is valid.
							Log.e(TAG,session.getIGGId() +"===>"+session.getLoginType());
							SetIsAccountNewlyCreated(session.isAccountNewlyCreated());
							if (view.getIsReLogin()) {
								view.waitingAutoLogin();
							}else
								UnityPlayer.UnitySendMessage("SdkManager", LOGIN_GUEST_FINISH, "0|0");
						}
					} else {
						Log.e(TAG, " error code: " + e.getCode() + " " + e.getUnderlyingException().getCode());
						UnityPlayer.UnitySendMessage("SdkManager", LOGIN_GUEST_FINISH, "1|"+"0");
					}
				}
			});
		}
	}

	/**
	 * The platform "facebook" later maps to the Unity callback "loginFacebookFinish" and to
	 * forceLoginFacebook.
	 */
	public void loginByFacebook(String accessToken) {
		// new IGGThirdPartyAuthorizationProfile instance.
		IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile = new IGGThirdPartyAuthorizationProfile();
		thirdPartyAuthorizationProfile.setPlatform("facebook");
		thirdPartyAuthorizationProfile.setToken(accessToken);
		loginByThirdAccount(thirdPartyAuthorizationProfile,IGGSDKConstant.IGGLoginType.FACEBOOK);
	}
	/**
	 * The Facebook, Google Play and Huawei force methods all go through loginThirdPlatform, which
	 * uses the profile stored by the latest check.
	 */
	public void forceLoginFacebook() {
		loginThirdPlatform();
	}

	public void loginByGoogle(String id_token){
		IGGGoogleAccountAuthenticationProfile googleAccountAuthenticationProfile = new IGGGoogleAccountAuthenticationProfile();
		googleAccountAuthenticationProfile.setPlatform("googleplus");
		googleAccountAuthenticationProfile.setToken(id_token);
		googleAccountAuthenticationProfile.setTokenType(IGGGoogleAccountAuthenticationProfile.IGGGoogleAccountTokenType.ID_TOKEN);
		loginByThirdAccount(googleAccountAuthenticationProfile, IGGSDKConstant.IGGLoginType.GOOGLE_PLAY);
	}
	public void forceLoginGooglePlay() {
		loginThirdPlatform();
	}
	/**
	 * The same result is forwarded to both the passport binding scene and the passport login
	 * scene.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getIGGPassportBindingScene().onActivityResult(requestCode, resultCode, data);
		IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountLoginScene(activity).getIGGPassportLoginScene().onActivityResult(requestCode, resultCode, data);
		return;
	}
	/**
	 * Uses the browser login behavior, so the result comes back through onActivityResult before
	 * this callback fires.
	 */
	public void loginByIGGAccount() {
		// 检测是否已和其他账号绑定
		   IGGSDK.kungfu().getPreparedAccountManagementGuideline()
                 .getAccountLoginScene(activity).getIGGPassportLoginScene()
                 .setBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser)
                 .checkCandidate(activity, new IGGPassportLoginScene.IGGPassportLoginCheckListener() {
            @Override
            public void onComplete(IGGException e, IGGPassportLoginResult result) {
                if (e.isOccurred()) {
                	// For this code nothing is sent to Unity; every other error sends "1|" plus
                	// the underlying error code.
                	if("114103".equals(e.getCode())){
                		//用户取消登录
                	}
                	else{
                		showError(e);
                		UnityPlayer.UnitySendMessage("SdkManager", "loginIGGFinish", "1|"+e.getUnderlyingException().getCode());
                	}
                    return;
                }

                IGGUserProfile userPre = IGGSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile();
	            // When not relogging, picking the account that is already logged in by passport
	            // reports "3" and stops before the shared fields change.
	            if(!view.getIsReLogin() && result.getIGGId().equals(userPre.getIGGID()) && userPre.getLoginType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT))){
	            	UnityPlayer.UnitySendMessage("SdkManager", "loginIGGFinish", "3");
	            	return;
	            }
	            
                boolean hasBound = result.isHasBound();
                m_hasBound = hasBound;
                m_passportResult = result;
                // The passport flow reuses m_thirdProfile only as a platform marker: "gpc" makes
                // getPlatformName return "loginIGGFinish" and makes forceLoginGame call
                // forceLoginIGG.
                if(m_thirdProfile == null){
                	m_thirdProfile = new IGGThirdPartyAuthorizationProfile();
                }
                m_thirdProfile.setPlatform("gpc");
                if(!hasBound){

                    UnityPlayer.UnitySendMessage( "SdkManager", "loginIGGFinish", "5|0");
                } else {
					// Example: the current user is A, logged in by passport, in relogin mode, and
					// the result id is A. Both branches below are skipped, and the check after
					// them calls enterGame, which calls forceLoginGame and then forceLoginIGG.
					String userBound = result.getIGGId();
					if(!userBound.equals(userPre.getIGGID())){
						//自动生成用户与当前用户不一致
						enterGame(userBound);
					}else if(userBound.equals(userPre.getIGGID()) && !userPre.getLoginType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT))){
						//自动生成用户与当前一致且登录方式与目标登录方式不一致
						enterGame(userBound);
					}
	                // Covers only the same id with the same passport login type; a different id or
	                // login type was already handled above.
	                if(view.getIsReLogin() && (userBound.equals(userPre.getIGGID()) && userPre.getLoginType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(IGGSDKConstant.IGGLoginType.IGG_PASSPORT)))){
	                	//切换至与当前用户相同的账号，直接进入游戏
	                	enterGame(userBound);
	                }
				}
            }
        });
	}

	/**
	 * Needs m_passportResult from a prior loginByIGGAccount check, because both branches go
	 * through its context.
	 */
	public void forceLoginIGG(final int state) {
		// Bind or Log in according to the check result.
		//强制登录IGG账号
		if (!m_hasBound) {
			Log.d(TAG, "forceLoginIGG: createAndLogin");
			m_passportResult.getContext().createAndLogin(new IGGPassportLoginContext.IGGPassportCreateAndLoginListener() {
				@Override
				public void onComplete(IGGException e, IGGAccountSession session) {
					if (e.isNone()) {
						//仅代表GPC网络请求层面的结果，不代表登录结果，需要再通过session的有效性判断用户是否登录成功
						if (session.isValid()){
							// Authentication is valid.
							SetIsAccountNewlyCreated(session.isAccountNewlyCreated());
							if (view.getIsReLogin()) {
								view.waitingAutoLogin();
							}else
								UnityPlayer.UnitySendMessage("SdkManager", "loginIGGFinish","0|0");
						}
					} else {
						Log.e(TAG, " error code: " + e.getCode() + " " + e.getUnderlyingException().getCode());
						UnityPlayer.UnitySendMessage("SdkManager", "loginIGGFinish", "1|"+e.getUnderlyingException().getCode());
					}
				}
			});
			// Stops here so the bound-account login branch cannot run as well.
			return;
		} else {
			//Log in.
			m_passportResult.getContext().login(new IGGPassportLoginContext.IGGPassportLoginListener() {
				@Override
				public void onComplete(IGGException e, IGGAccountSession session) {
					if(e.isNone()){
						//仅代表GPC网络请求层面的结果，不代表登录结果，需要再通过session的有效性判断用户是否登录成功
						if (session.isValid()){
							// Authentication is valid.
							Log.d(TAG,session.getIGGId() +"===>"+session.getLoginType());
							SetIsAccountNewlyCreated(session.isAccountNewlyCreated());
							if (view.getIsReLogin()) {
								view.waitingAutoLogin();
							}else
								UnityPlayer.UnitySendMessage("SdkManager", "loginIGGFinish", "0|0");
						}
					}else {
						UnityPlayer.UnitySendMessage("SdkManager", "loginIGGFinish", "1|"+e.getUnderlyingException().getCode());
					}
				}
			});
		}
	}

	/**
	 * The profile is tagged "huawei", which maps to "loginHuaweiFinish" and forceLoginHuawei.
	 */
	public void loginByHuawei(String openId, String accessToken, String displayName, String ts, String appId, String serverCode, String playerId, String unionId) {
		// new IGGThirdPartyAuthorizationProfile instance.
		IGGHuaweiAuthenticationProfileV2 huaweiAuthenticationProfileV2 = new IGGHuaweiAuthenticationProfileV2();
		huaweiAuthenticationProfileV2.setPlatform("huawei");
		huaweiAuthenticationProfileV2.setOpenId(openId);
		huaweiAuthenticationProfileV2.setAccessToken(accessToken);
		huaweiAuthenticationProfileV2.setDisplayName(displayName);
		huaweiAuthenticationProfileV2.setUnionId(unionId);
		huaweiAuthenticationProfileV2.setPlayerId(playerId);
		loginByThirdAccount(huaweiAuthenticationProfileV2,IGGSDKConstant.IGGLoginType.HUAWEI);
	}

	public void forceLoginHuawei() {
		loginThirdPlatform();
	}

	/**
	 * A separate path from the check-and-force flow: it leaves m_thirdProfile and m_hasBound alone
	 * and sends no Unity messages. It restarts the app on an SDK error, a null session or an
	 * invalid session.
	 */
	public void loginWechat(){
		wxlogin = WeChatLogin.getInstance();
		wxlogin.WXLogin(new WeChatLogin.WeChatLoginListener() {
			@Override
			public void onSuccess(String code) {
				Log.e("ACtivityLogin", "token :" + code);

				new IGGAccountLogin().loginWithWeChat(code, new IGGLoginListener() {
					@Override
					public void onLoginFinished(IGGException e, IGGSession session) {
						if (e.isOccurred()) {
							Utils.restartApp(activity);
							return;
						}

						if (session == null) {
							// Log in to WeChat unsuccessfully.

							Log.e(TAG, "Failed to switch WECHAT account");
							Utils.restartApp(activity);

						} else {
                            Log.e("ACtivityLogin", "Back to IndexActivity");
							if (session.isValid()) {
								// Authentication is valid.
								Log.e(TAG, "Login successfully after switching WECHAT account, Accesskey changed");
							}
							else {
								Utils.restartApp(activity);
							}
						}
					}
				});
			}

			@Override
			public void onError(BaseResp resp) {
				// WeChat errors are only logged here; nothing is retried and Unity is not told.
				if(BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode){
					Log.e(TAG, "Login Cancel");
				}
				if(-4 == resp.errCode){
					Log.e(TAG, "Login Denied");
				}
			}

			@Override
			public void onUninstall() {

			}
		});
	}

	/**
	 * The profile is stored before the check so that getPlatformName inside the callback resolves
	 * the right Unity method.
	 */
	public void loginByThirdAccount(IGGThirdPartyAuthorizationProfile thirdPartyAuthorizationProfile,IGGSDKConstant.IGGLoginType loginType) {
		m_thirdProfile = thirdPartyAuthorizationProfile;
		//首先调用ThirdPartyAccountLoginScene.checkCandidate()方法，检查是否已和其他账号绑定
		IGGSDK.kungfu().getPreparedAccountManagementGuideline()
				.getAccountLoginScene(activity)
				.getThirdPartyAccountLoginScene()
				.checkCandidate(thirdPartyAuthorizationProfile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginCheckListener() {
					@Override
					public void onComplete(IGGException e, boolean isAccountBoundTP,String userId) {
						if (e.isOccurred()) {
							showError(e);
							// Failures report "1|0"; the underlying code only goes to the log.
							UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(), "1|0");
							return;
						}
						m_hasBound = isAccountBoundTP;
                        IGGUserProfile userPre = IGGSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile();
                        if(!isAccountBoundTP){

                            UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(), "5");
                        } else {
                            // Example: user A is logged in by Google and the check returns A for
                            // Google while not relogging, so "3" is sent. If the check returns A
                            // for Facebook instead, enterGame sends "4|A". If it returns B,
                            // enterGame runs at once.
                            if (!userId.equals(userPre.getIGGID())) {
                                //自动生成用户与当前用户不一致
                                enterGame(userId);
                            } else if (!view.getIsReLogin() && userId.equals(userPre.getIGGID()) && userPre.getLoginType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(loginType))) {
                                UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(), "3");
                            } else if (userId.equals(userPre.getIGGID()) && !userPre.getLoginType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(loginType))) {
                                //自动生成用户与当前一致且登录方式与目标登录方式不一致
                                enterGame(userId);
                            }
                            // In relogin mode, the same account with the same login type goes
                            // straight into the game through enterGame.
                            if (view.getIsReLogin() && (userId.equals(userPre.getIGGID()) && userPre.getLoginType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(loginType)))) {
                                //切换至与当前用户相同的账号，直接进入游戏
                                enterGame(userId);
                            }
                        }
					}
				});
	}

	/**
	 * Does nothing until a check has stored a profile.
	 */
	public void loginThirdPlatform() {
		if(m_thirdProfile == null){
			return;
		}
		IGGThirdPartyAccountLoginScene loginScene = IGGSDK.kungfu()
				.getPreparedAccountManagementGuideline()
				.getAccountLoginScene(activity)
				.getThirdPartyAccountLoginScene();
		//强制登录第三方
		if (!m_hasBound) {
			loginScene.createAndLogin(m_thirdProfile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountCreateAndLoginListener() {
				@Override
				public void onComplete(IGGException e, IGGSession session) {
					if (e.isNone()) {
						//仅代表GPC网络请求层面的结果，不代表登录结果，需要再通过session的有效性判断用户是否登录成功
						if (session.isValid()) {
                            SetIsAccountNewlyCreated(session.isAccountNewlyCreated());
							//登录成功
							if (view.getIsReLogin()) {
								view.waitingAutoLogin();
							}else
								UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(),"0|0");
							// Cleared only after the Unity message, because getPlatformName reads
							// it; from then on getPlatformName returns an empty string. The login
							// branch below keeps the profile.
							m_thirdProfile = null;
						}
					} else {
						Log.e(TAG, " error code: " + e.getCode() + " " + e.getUnderlyingException().getCode());
						UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(), "1|0");
					}
				}
			});
		} else {
			loginScene.login(m_thirdProfile, new IGGThirdPartyAccountLoginScene.IGGThirdPartyAccountLoginListener() {
						@Override
						public void onComplete(IGGException e, IGGSession session) {
							if (e.isNone()) {
								//仅代表GPC网络请求层面的结果，不代表登录结果，需要再通过session的有效性判断用户是否登录成功
								if (session.isValid()) {
                                    SetIsAccountNewlyCreated(session.isAccountNewlyCreated());
									if (view.getIsReLogin()) {
										view.waitingAutoLogin();
									}else
										UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(), "0|0");
								}
							} else {
								Log.e(TAG, " error code: " + e.getCode() + " " + e.getUnderlyingException().getCode());
								UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(),"1|0");
							}
						}
					});
		}
	}
	/**
	 * In relogin mode the stored credential logs in right away; otherwise Unity gets "4|" plus the
	 * target user id and decides.
	 */
	private void enterGame(String userId){
    	if(view.getIsReLogin()){
    		forceLoginGame();
		}
		else {
			UnityPlayer.UnitySendMessage("SdkManager", getPlatformName(),"4|" + userId);
		}
	}
	
	/**
	 * Routes by the stored platform string; an unknown platform, or no profile at all, does
	 * nothing.
	 */
	public void forceLoginGame(){
		if(m_thirdProfile == null){
			return;
		}
		if(m_thirdProfile.getPlatform() == null)
		{
			return;
		}
		switch(m_thirdProfile.getPlatform()){
		case "googleplus":
		    forceLoginGooglePlay();
			break;
		case "gpc":
			forceLoginIGG(0);
			break;
		case "huawei":
			forceLoginHuawei();
			break;
		case "facebook":
			forceLoginFacebook();
			break;
		}
	}

	/**
	 * Example: "gpc" gives "loginIGGFinish". No profile, or a platform not listed, gives an empty
	 * string.
	 */
	public String getPlatformName(){
		if(m_thirdProfile == null){
			return "";
		}	
		String unitFunc = "";
		switch(m_thirdProfile.getPlatform()){
		case "googleplus":
			unitFunc = "loginGooglePlayFinish";
		    break;
		case "gpc":
			unitFunc = "loginIGGFinish";
			break;
		case "huawei":
			unitFunc = "loginHuaweiFinish";
			break;
		case "facebook":
			unitFunc = "loginFacebookFinish";
			break;
		}
		return unitFunc;
	}

	private void showMessage(String message) {
	}

	private String getString(int id) {
		return activity.getString(id);
	}

	/**
	 * Only logs; callers send their own Unity messages after calling this.
	 */
	private void showError(IGGException e) {
		Log.e(TAG, " error code: " + e.getCode() + " " + e.getUnderlyingException().getCode());
	}
}
