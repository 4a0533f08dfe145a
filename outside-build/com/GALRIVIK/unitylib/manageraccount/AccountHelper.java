package com.GALRIVIK.unitylib.manageraccount;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.GALRIVIK.unitylib.wechatlogin.WeChatLogin;
import com.garbelix.operations.migrate.account.SessionManager;
import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.bean.GPCGoogleAccountAuthenticationProfile;
import com.garbelix.sdk.account.bean.GPCHuaweiAuthenticationProfileV2;
import com.garbelix.sdk.account.bean.GPCThirdPartyAuthorizationProfile;
import com.garbelix.sdk.account.passport.bean.GPCPassportLoginBehavior;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuideline;
import com.garbelix.sdk.accountmanagementguideline.GPCAccountManagementGuidelineDelegate;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;
import com.garbelix.sdk.accountmanagementguideline.bindscene.GPCThirdPartyAccountBindingScene;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserBindingProfile;
import com.garbelix.sdk.accountmanagementguideline.valueobject.GPCUserProfile;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.kit.listener.GPCOnPreparedListener;
import com.garbelix.sdk.realname.GPCVerificationPanelListener;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class AccountHelper {
  private Activity activity;
   public AccountHelper(final Activity activity, GPCAccountManagementGuidelineDelegate gpcaccountManagementGuidelineDelegate) {
      this.activity = activity;


       GPCSDK.kungfu().prepareAccountManagementGuideline(new GPCOnPreparedListener() {
           @Override
           public void onPrepared(GPCException exception) {
               exception.isOccurred();
           }
       });

       // On session expiry the current session is invalidated locally.
       GPCSDK.kungfu().getPreparedAccountManagementGuideline().setAccountManagementGuidelineDelegate(new GPCAccountManagementGuidelineDelegate() {

           @Override
           public void onSessionExpired(GPCSession gpcSession) {
               Log.d(TAG, "与服务端交互 Session 失效，会话在后台被清除");
               SessionManager.sharedInstance().invalidateCurrentSession();
           }
       });
   }
    /**
     * Unity gets "0|" on success, "1|" on failure and "2|<id>" when the bind fails but a user id
     * comes back.
     */
    public void bindByGoogleAccount(String tokenStr){
      GPCGoogleAccountAuthenticationProfile profile = new GPCGoogleAccountAuthenticationProfile();
        // tokenStr must be a Google ID token, matching ID_TOKEN.
        profile.setPlatform("googleplus");
        profile.setTokenType(GPCGoogleAccountAuthenticationProfile.GPCGoogleAccountTokenType.ID_TOKEN);
         profile.setToken(tokenStr);
      GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getThirdPartyAccountBindingScene().bind(profile, new GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener() {
          @Override
          public void onComplete(GPCException ex, String igguserId) {
              Log.d(TAG, "bindByGoogleAccount");
              // The check with a user id must come before the plain failure check, or an
              // existing-account result would reach Unity as "1|". igguserId must not be null
              // here.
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
    public void bindByFacebookAccount(String tokenStr){
        GPCThirdPartyAuthorizationProfile profile = new GPCThirdPartyAuthorizationProfile();

        profile.setPlatform("facebook");
        profile.setToken(tokenStr);

        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity)
                .getThirdPartyAccountBindingScene().bind(
                profile,
                new GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener() {
                    @Override
                    public void onComplete(GPCException ex, String igguserId) {
                        Log.d(TAG, "bindByFacebookAccount");
                        if (ex.isOccurred()&&!igguserId.equals("")) {
                            //1，拉取用户信息 失败（如用户在其他设备上手动踢掉，或其他原因等），提示用户重新登录后再绑定；
                            // 2，用户信息拉取成功，已存在账号，还包括是否当前游戏已经存在账号；

                            UnityPlayer.UnitySendMessage("SdkManager", "bindFacebookFinish", "2|"+igguserId);
                        } else if (ex.isOccurred()) {
                            //通用用户信息拉取失败
                            showError(ex);
                            UnityPlayer.UnitySendMessage("SdkManager", "bindFacebookFinish", "1|");

                        } else {
                            UnityPlayer.UnitySendMessage("SdkManager", "bindFacebookFinish", "0|");
                            // Facebook success shows the profile the guideline already holds
                            // instead of calling loadUser as the other binds do.
                            showAccountInfo(GPCSDK.kungfu().getPreparedAccountManagementGuideline().getUserProfile());
                        }
                    }
                }
        );
    }
    /**
     * Every result is forwarded to the passport bind scene, the passport login scene and the
     * Huawei helper, and each one sees every request code.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity)
                .getPassportBindingScene()
                .onActivityResult(requestCode,resultCode,data);
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountLoginScene(activity)
                .getPassportLoginScene().onActivityResult(requestCode,resultCode,data);
        HuaweiLoginHelper.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Unlike the other binds, the Huawei results go to Unity as "0" and "1" with no "|", so the
     * Unity parser must handle both forms.
     */
    public void bindByHuaweiAccount(final String openId, final String token,final String name,final String type,final String idType,final String playerlevel, final String player_id, final String union_id){
        final GPCHuaweiAuthenticationProfileV2 profile = new GPCHuaweiAuthenticationProfileV2();
        profile.setPlatform("huawei");
        profile.setOpenId(openId);
        profile.setAccessToken(token);
        profile.setDisplayName(name);
        profile.setUnionId(union_id);
        profile.setPlayerId(player_id);
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getThirdPartyAccountBindingScene().bind(profile, new GPCThirdPartyAccountBindingScene.GPCThirdPartyAccountBindListener() {
            @Override
            public void onComplete(GPCException ex, String igguserId) {
                Log.d(TAG, "bindByHuaweiAccount");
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
    public void bindByIGGAccount(){
        // Uses browser behavior. The passport result comes back through onActivityResult above.
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().getAccountBindScene(activity).getPassportBindingScene().setBehavior(GPCPassportLoginBehavior.GPCPassportLoginBehaviorBrowser).bind(activity, new GPCPassportBindingScene.GPCPassportBindingListener() {
            @Override
            public void onComplete(GPCException ex, String igguserId) {
                if (ex.isOccurred()){
                    if(!TextUtils.isEmpty(igguserId)) {
                        UnityPlayer.UnitySendMessage("SdkManager", "bindIGGFinish", "2|"+igguserId);
                    } else if ("114103".equals(ex.getCode())){

                    } else if ("114104".equals(ex.getCode())) {
                        Log.e("AccountHelper","IGG 通行证认证失败");
                        UnityPlayer.UnitySendMessage("SdkManager", "bindIGGFinish", "1|");
                    } else {
                        // Other errors are only logged, and Unity gets no bindIGGFinish for them.
                        showError(ex);
                    }
                } else {
                    UnityPlayer.UnitySendMessage("SdkManager", "bindIGGFinish", "0|");
                    loadUser();
                }
            }
        });
    }

    public void loadUser(){
        // The compat proxy is set before each load, so the supported login types follow the
        // current CommonConfig.
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().setCompatProxy(new GPCAccountManagerGuidelineSupportTypeCompatProxy());
        GPCSDK.kungfu().getPreparedAccountManagementGuideline().loadUser(new GPCAccountManagementGuideline
                .GPCAccountManagementGuidelineListener() {

            @Override
            public void onComplete(GPCException exception, GPCUserProfile userProfile) {
                if (exception.isNone()) {
                    showAccountInfo(userProfile);
                }else{
                    showError(exception);
                }
            }
        });
    }
    public void showRealNameVerificationView() {
        GPCCompliance gpcCompliance = new GPCCompliance();

        gpcCompliance.showRealNameVerificationPanel(activity, new GPCVerificationPanelListener() {
            @Override
            public void onClose() {
                // Closing the panel reloads the user, so Unity gets a refreshAccount.
                loadUser();
            }

            @Override
            public void onError(GPCException exception) {
                showError(exception);
            }
        });
    }
    /**
     * Only logs and asks Unity to refresh; no profile data goes in the message. iggUserProfile
     * must not be null.
     */
    public void showAccountInfo(final GPCUserProfile iggUserProfile) {
        Log.d(TAG, "iggUserProfile.getIGGID():" + iggUserProfile.getUserId());
        Log.d(TAG, "iggUserProfile.getLoginType():" + iggUserProfile.getLoginType());
        Log.d(TAG, "IGGSDKConstant.IGGLoginType.GUEST.toString().toLowerCase():" + GPCSDKConstant.GPCLoginType.GUEST.toString().toLowerCase());
        UnityPlayer.UnitySendMessage("SdkManager", "refreshAccount", "");

    }
    private void showMessage(String s) {

    }
    private String getString(int stringId) {
        return activity.getString(stringId);
    }

    private void showError(GPCException exception) {
        Log.e(TAG, " error code: " + exception.getBaseErrorCode() + " " + exception.getUnderlyingException().getCode());
    }
    /**
     * Returns the last profile whose type matches, or null when none does. The list and each
     * profile's type must not be null.
     */
    private GPCUserBindingProfile getBindMessage(List<GPCUserBindingProfile> userBindingProfiles, GPCSDKConstant.GPCLoginType loginType) {
        GPCUserBindingProfile item = null;
        for (int i = 0; i < userBindingProfiles.size(); i++) {
            GPCUserBindingProfile profile = userBindingProfiles.get(i);
            if (profile.getType().equals(GPCSDKConstant.GPCLoginType.getLoginTypeValue(loginType))) {
                item = profile;
            }
        }
        return item;
    }
    public void bindWechatAccount() {

    }
}
