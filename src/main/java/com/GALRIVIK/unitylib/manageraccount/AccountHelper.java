/*
 * Links Google, Facebook, Huawei, WeChat and IGG passport accounts to the current player through
 * the SDK's prepared account-management guideline, and reports each outcome to the Unity object
 * SdkManager. The constructor prepares the guideline and installs a session-expiry delegate, so it
 * must run before any bind or load call, because all of them go through
 * getPreparedAccountManagementGuideline. Bind results reach Unity as "code|payload" strings,
 * mostly 0 for success, 1 for failure and 2 with the user id of an account that already exists.
 * Successful binds then reload or reuse the user profile, and a profile that reaches
 * showAccountInfo triggers a refreshAccount message.
 */
package com.GALRIVIK.unitylib.manageraccount;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.GALRIVIK.unitylib.IGGWechatAccountAuthenticationProfile;
import com.GALRIVIK.unitylib.wechatlogin.WeChatLogin;
import com.syvitia.sdk.account.IGGSessionManager;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.bean.IGGGoogleAccountAuthenticationProfile;
import com.syvitia.sdk.account.bean.IGGHuaweiAuthenticationProfileV2;
import com.syvitia.sdk.account.bean.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuidelineDelegate;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGPassportBindingScene;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserBindingProfile;
import com.syvitia.sdk.accountmanagementguideline.valueobject.IGGUserProfile;
import com.syvitia.sdk.compliance.IGGCompliance;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.kit.listener.IGGOnPreparedListener;
import com.syvitia.sdk.realname.IGGVerificationPanelListener;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AccountHelper {
  /**
   * Set once in the constructor and used for every bind and login scene lookup and for the
   * compliance panel.
   */
  private Activity activity;
   public AccountHelper(final Activity activity, IGGAccountManagementGuidelineDelegate gpcaccountManagementGuidelineDelegate) {
      this.activity = activity;


       IGGSDK.kungfu().prepareAccountManagementGuideline(new IGGOnPreparedListener() {
           @Override
           public void onPrepared(IGGException exception) {
               exception.isOccurred();
           }
       });

       // The delegate handles only session expiry: it invalidates the session manager's current
       // session so later calls do not reuse it.
       IGGSDK.kungfu().getPreparedAccountManagementGuideline().setAccountManagementGuidelineDelegate(new IGGAccountManagementGuidelineDelegate() {

           @Override
           public void onSessionExpired(IGGSession gpcSession) {
               Log.d(TAG, "与服务端交互 Session 失效，会话在后台被清除");
               IGGSessionManager.sharedInstance().invalidateCurrentSession();
           }
       });
   }
    /**
     * Sends the string as a Google ID token on platform googleplus. A failure with a non-empty
     * user id sends "2|<id>", any other failure sends "1|" and then logs the error, and success
     * sends "0|" and reloads the user.
     */
    public void bindByGoogleAccount(String tokenStr){
      IGGGoogleAccountAuthenticationProfile profile = new IGGGoogleAccountAuthenticationProfile();
        profile.setPlatform("googleplus");
        profile.setTokenType(IGGGoogleAccountAuthenticationProfile.IGGGoogleAccountTokenType.ID_TOKEN);
         profile.setToken(tokenStr);
      IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getThirdPartyAccountBindingScene().bind(profile, new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {
          @Override
          public void onComplete(IGGException ex, String igguserId) {
              Log.d(TAG, "bindByGoogleAccount");
              if (ex.isOccurred()&&!igguserId.equals("")) {
                  //1，拉取用户信息 失败（如用户在其他设备上手动踢掉，或其他原因等），提示用户重新登录后再绑定；
                  // 2，用户信息拉取成功，已存在账号，还包括是否当前游戏已经存在账号；
                  UnityPlayer.UnitySendMessage("SdkManager", "bindGooglePlayFinish", "2|"+igguserId);

              } else if (ex.isOccurred()) {
                  //通用用户信息拉取失败
                  UnityPlayer.UnitySendMessage("SdkManager", "bindGooglePlayFinish", "1|");
                  showError(ex);
              } else {
                  UnityPlayer.UnitySendMessage("SdkManager", "bindGooglePlayFinish", "0|");
                  loadUser();
              }
          }
      });
    }
    /**
     * Builds a facebook profile from the token and leaves the bind and every Unity reply to
     * bindThirdPartyProfile under bindFacebookFinish.
     */
    public void bindByFacebookAccount(String tokenStr){
        IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();

        profile.setPlatform("facebook");
        profile.setToken(tokenStr);

        bindThirdPartyProfile(profile, "bindFacebookFinish");
    }

    /**
     * Binds the profile to the player through the bind scene and answers Unity under finishMethod:
     * "2|<id>" when it is another player's, "1|" on another failure, "0|" then refreshAccount.
     */
    private void bindThirdPartyProfile(IGGThirdPartyAuthorizationProfile profile, final String finishMethod) {
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity)
                .getThirdPartyAccountBindingScene().bind(
                profile,
                new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {
                    @Override
                    public void onComplete(IGGException ex, String igguserId) {
                        Log.d(TAG, finishMethod);
                        // The id check comes first, so an error that still carries a user id is
                        // reported as "2|<id>" and only errors without one reach the generic "1|"
                        // branch.
                        if (ex.isOccurred()&&!igguserId.equals("")) {
                            //1，拉取用户信息 失败（如用户在其他设备上手动踢掉，或其他原因等），提示用户重新登录后再绑定；
                            // 2，用户信息拉取成功，已存在账号，还包括是否当前游戏已经存在账号；

                            UnityPlayer.UnitySendMessage("SdkManager", finishMethod, "2|"+igguserId);
                        } else if (ex.isOccurred()) {
                            //通用用户信息拉取失败
                            showError(ex);
                            UnityPlayer.UnitySendMessage("SdkManager", finishMethod, "1|");

                        } else {
                            UnityPlayer.UnitySendMessage("SdkManager", finishMethod, "0|");
                            // Success shows the profile the guideline already holds instead of
                            // calling loadUser as the other binds do.
                            showAccountInfo(IGGSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile());
                        }
                    }
                }
        );
    }
    /**
     * Passes each result, without filtering by requestCode, to the passport bind scene, the
     * passport login scene and HuaweiLoginHelper in that order; the host activity must forward its
     * own onActivityResult here.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity)
                .getIGGPassportBindingScene()
                .onActivityResult(requestCode,resultCode,data);
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountLoginScene(activity)
                .getIGGPassportLoginScene().onActivityResult(requestCode,resultCode,data);
        HuaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
    }
    public void bindByHuaweiAccount(final String openId, final String token,final String name,final String type,final String idType,final String playerlevel, final String player_id, final String union_id){
        // Of the parameters, only openId, token, name, union_id and player_id are copied into the
        // Huawei profile.
        final IGGHuaweiAuthenticationProfileV2 profile = new IGGHuaweiAuthenticationProfileV2();
        profile.setPlatform("huawei");
        profile.setOpenId(openId);
        profile.setAccessToken(token);
        profile.setDisplayName(name);
        profile.setUnionId(union_id);
        profile.setPlayerId(player_id);
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getThirdPartyAccountBindingScene().bind(profile, new IGGThirdPartyAccountBindingScene.IGGThirdPartyAccountBindListener() {
            @Override
            public void onComplete(IGGException ex, String igguserId) {
                Log.d(TAG, "bindByHuaweiAccount");
                // Failure sends "1" and success sends "0" with no trailing bar, while an existing
                // account still sends "2|<id>"; the error here is logged inline rather than
                // through showError.
                if (ex.isOccurred() && !igguserId.equals("")) {
                    UnityPlayer.UnitySendMessage("SdkManager", "bindHuaweiFinish", "2|"+igguserId);
                } else if (ex.isOccurred()) {
                    Log.e(TAG, " error code: " + ex.getBaseErrorCode() + " " + ex.getUnderlyingException().getCode());
                    UnityPlayer.UnitySendMessage("SdkManager", "bindHuaweiFinish", "1");
                } else {
                    UnityPlayer.UnitySendMessage("SdkManager", "bindHuaweiFinish", "0");
                    loadUser();
                }
            }
        });
    }
    public static final String TAG = "AccountHelper";
    private WeChatLogin wxlogin=null;
    public enum GuestBindState {
       NONE, BIND_CURRENT_DEVICE, BIND_NO_CURRENT_DEVICE;
   }
    /**
     * Binds an IGG passport through the browser login behavior. Errors are checked in order: a
     * non-empty user id sends "2|<id>", code 114103 sends nothing, and code 114104 logs and sends
     * "1|". Any other code is only logged through showError, so Unity gets no reply. Success sends
     * "0|" and reloads the user.
     */
    public void bindByIGGAccount(){
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getIGGPassportBindingScene().setBehavior(IGGPassportLoginBehavior.IGGPassportLoginBehaviorBrowser).bind(activity, new IGGPassportBindingScene.IGGPassportBindingListener() {
            @Override
            public void onComplete(IGGException ex, String igguserId) {
                if (ex.isOccurred()){
                    if(!TextUtils.isEmpty(igguserId)) {
                        UnityPlayer.UnitySendMessage("SdkManager", "bindIGGFinish", "2|"+igguserId);
                    } else if ("114103".equals(ex.getCode())){

                    } else if ("114104".equals(ex.getCode())) {
                        Log.e("AccountHelper","IGG 通行证认证失败");
                        UnityPlayer.UnitySendMessage("SdkManager", "bindIGGFinish", "1|");
                    } else {
                        showError(ex);
                    }
                } else {
                    UnityPlayer.UnitySendMessage("SdkManager", "bindIGGFinish", "0|");
                    loadUser();
                }
            }
        });
    }

    /**
     * A fresh compat proxy is installed before each load so the guideline reads the current
     * session and supported login types from it. A successful load passes the profile to
     * showAccountInfo; a failed one is only logged, so Unity hears nothing.
     */
    public void loadUser(){
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().setCompatProxy(new GPCAccountManagerGuidelineSupportTypeCompatProxy());
        IGGSDK.kungfu().getPreparedAccountManagementGuideline().loadUser(new IGGAccountManagementGuideline
                .IGGAccountManagementGuidelineListener() {

            @Override
            public void onComplete(IGGException exception, IGGUserProfile userProfile) {
                if (exception.isNone()) {
                    showAccountInfo(userProfile);
                }else{
                    showError(exception);
                }
            }
        });
    }
    /**
     * Closing the real-name panel reloads the user, so Unity receives refreshAccount if that load
     * succeeds; a panel error is only logged.
     */
    public void showRealNameVerificationView() {
        IGGCompliance gpcCompliance = new IGGCompliance();

        gpcCompliance.showRealNameVerificationPanel(activity, new IGGVerificationPanelListener() {
            @Override
            public void onClose() {
                loadUser();
            }

            @Override
            public void onError(IGGException exception) {
                showError(exception);
            }
        });
    }
    /**
     * The profile is only logged, and the refreshAccount message carries an empty payload, so no
     * profile field reaches Unity through this message.
     */
    public void showAccountInfo(final IGGUserProfile iggUserProfile) {
        Log.d(TAG, "iggUserProfile.getIGGID():" + iggUserProfile.getIGGID());
        Log.d(TAG, "iggUserProfile.getLoginType():" + iggUserProfile.getLoginType());
        Log.d(TAG, "IGGSDKConstant.IGGLoginType.GUEST.toString().toLowerCase():" + IGGSDKConstant.IGGLoginType.GUEST.toString().toLowerCase());
        UnityPlayer.UnitySendMessage("SdkManager", "refreshAccount", "");

    }
    private void showMessage(String s) {

    }
    private String getString(int stringId) {
        return activity.getString(stringId);
    }

    /**
     * Logs the base code and the underlying exception's code under TAG, and sends nothing to
     * Unity.
     */
    private void showError(IGGException exception) {
        Log.e(TAG, " error code: " + exception.getBaseErrorCode() + " " + exception.getUnderlyingException().getCode());
    }
    /**
     * Scans the whole list without stopping at a match, so when several profiles share the login
     * type's value the last one wins. For types [a, b, b] looked up with b, the third profile is
     * returned; null means no match.
     */
    private IGGUserBindingProfile getBindMessage(List<IGGUserBindingProfile> userBindingProfiles, IGGSDKConstant.IGGLoginType loginType) {
        IGGUserBindingProfile item = null;
        for (int i = 0; i < userBindingProfiles.size(); i++) {
            IGGUserBindingProfile profile = userBindingProfiles.get(i);
            if (profile.getType().equals(IGGSDKConstant.IGGLoginType.getLoginTypeValue(loginType))) {
                item = profile;
            }
        }
        return item;
    }
    /**
     * Signs in with WeChat, then binds the code as bindByFacebookAccount binds its token; a
     * cancelled sign-in sends nothing.
     */
    public void bindWechatAccount() {
        // The singleton is kept in wxlogin, and a successful sign-in yields a code that is bound
        // as the profile's token.
        wxlogin = WeChatLogin.getInstance();
        wxlogin.WXLogin(new WeChatLogin.WeChatLoginListener() {
            @Override
            public void onSuccess(String code) {
                IGGWechatAccountAuthenticationProfile profile = new IGGWechatAccountAuthenticationProfile();
                profile.setToken(code);
                bindThirdPartyProfile(profile, "bindWechatFinish");
            }

            @Override
            public void onError(BaseResp error) {
                if (error.errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    UnityPlayer.UnitySendMessage("SdkManager", "bindWechatFinish", "1|");
                }
            }

            @Override
            public void onUninstall() {
                UnityPlayer.UnitySendMessage("SdkManager", "bindWechatFinish", "1|");
            }
        });
    }
}
