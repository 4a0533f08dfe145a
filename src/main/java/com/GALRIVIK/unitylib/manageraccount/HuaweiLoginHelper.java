/*
 * Signs a player in to Huawei Mobile Services and hands the game player's profile and signature
 * data to a listener. huaweiLogin stores the listener and activity in static fields, initialises
 * the JOS client and tries a silent sign-in. If that succeeds, it fetches the game player
 * directly; if it fails with an ApiException, it opens the interactive sign-in screen under
 * SIGN_CODE. The host activity must forward its results to onActivityResult, which parses the
 * account and fetches the player using the stored fields. Every success path ends in
 * getHuaweiGamePlayer, and failures reach onFailed.
 */
package com.GALRIVIK.unitylib.manageraccount;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public class HuaweiLoginHelper {
	/**
	 * 登录结果回调
	 */
	public interface OnHuaweiLoginListener {
		/**
		 * 登录成功
		 * @param openId
		 * @param accessToken
		 * @param nickName
		 * @param playerSign
		 * @param signTs
		 * @param playerLevel 玩家等级
		 * @param playerId
		 * @param unionId
		 */
		void onSuccess(String openId, String accessToken, String nickName, String playerSign, String signTs, String playerLevel, String playerId, String unionId);

		/**
		 * 登录失败
		 * @param exception
		 */
		void onFailed(Exception exception);
	}

	/**
	 * onActivityResult drops any result whose request code differs from this value, and
	 * startActivityForResult is given the same field, so changing it at runtime between the two
	 * calls would lose the result.
	 */
	public static int SIGN_CODE = 23360;
	private final static String TAG = "HuaweiLoginHelper";
	/**
	 * Set only by huaweiLogin and read only by onActivityResult, so a second login replaces these
	 * and only the latest listener receives the interactive result.
	 */
	private static Activity sActivity;
	private static OnHuaweiLoginListener sListener;


	/**
	 * 初始化对象
	 * @param activity 目标活动对象
	 */
	private static void init(Activity activity) {
		JosApps.getJosAppsClient(activity).init();
		Log.i(TAG, "init success");
	}


	/**
	 * 处理登录之后的回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG,"onActivityResult");
		// Results for other request codes are ignored, so the host can forward all of its results
		// here.
		if (requestCode == SIGN_CODE) {
			Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
			if (authAccountTask.isSuccessful()) {
				AuthAccount authAccount = authAccountTask.getResult();
				Log.d(TAG,"IdToken received:" + (authAccount.getIdToken() != null));
				// Uses the stored listener and activity because this result arrives outside the
				// closures created in huaweiLogin.
				getHuaweiGamePlayer(sListener, sActivity);
			} else {
				Exception exception = authAccountTask.getException();
				if (exception != null) {
					exception.printStackTrace();
					sListener.onFailed(exception);
				} else {
					// A failed task with no exception still gets reported, with a generic
					// RuntimeException.
					sListener.onFailed(new RuntimeException("Huawei Login error."));
				}
			}

		}
	}

	/*
	* 1. 静默登录成功：返回AuthAccount
	* 2. 静默登录失败，调用getSignInIntent显示授权页面，接收signInResult事件，解析AuthAccount
	*/
	public static void huaweiLogin(final OnHuaweiLoginListener listener, final Activity activity) {
		//保存回调和活动，供onActivityResult使用
		sListener = listener;
		sActivity = activity;
		init(activity);
		// Silent sign-in asks for email and ID token, while the interactive fallback builds
		// separate parameters that ask for an access token.
		AccountAuthParams authParams =
				new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
				.setEmail()
				.setIdToken().createParams();
		AccountAuthService service = AccountAuthManager.getService(
				activity,
				authParams);
		service.silentSignIn()
				.addOnSuccessListener(new OnSuccessListener<AuthAccount>() {

					@Override
					public void onSuccess(AuthAccount authAccount) {
						Log.d(TAG, "signIn success");
						Log.d(TAG, "display:" + authAccount.getDisplayName());
						Log.d(TAG, "IdToken received:" + (authAccount.getIdToken() != null));
						getHuaweiGamePlayer(listener, activity);
					}
				})
			.addOnFailureListener(new OnFailureListener() {

				@Override
				public void onFailure(Exception e) {
					// Only an ApiException falls back to the interactive screen; any other failure
					// goes straight to the listener.
					if (e instanceof ApiException) {
						Log.d(TAG, "signIn failed:" + ((ApiException)e).getStatusCode());
						Log.d(TAG,  "start getSignInIntent");
						AccountAuthParams authParams =
								new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
								.setAccessToken().createParams();
						AccountAuthService service = AccountAuthManager.getService(activity, authParams);
						// The outcome comes back through the activity's own onActivityResult, not
						// through a task listener here.
						activity.startActivityForResult(service.getSignInIntent(), SIGN_CODE);
					} else {
						e.printStackTrace();
						listener.onFailed(e);
					}
				}
			});
	}

	/**
	 * 获取当前登录用户信息
	 * @param listener
	 * @param activity Activity
	 */
	protected static void getHuaweiGamePlayer(final OnHuaweiLoginListener listener, Activity activity) {
		Task<Player> playerTask = Games.getPlayersClient(activity).getGamePlayer(true);
		playerTask
				.addOnSuccessListener(new OnSuccessListener<Player>() {
					@Override
					public void onSuccess(Player player) {
						String accessToken = player.getAccessToken();				//返回验证签名需要的accessToken
						String nickName = player.getDisplayName();					//返回玩家昵称，游戏昵称
						String unionId = player.getUnionId();						//返回全局账号
						String openId = player.getOpenId();							//返回游戏账号
						String playerId = player.getPlayerId();						//返回游戏唯一标识ID
						// The int level becomes a string, for example 5 gives "5".
						String playerLevel = player.getLevel() + "";				//返回当前登录game玩家的等级信息，int值转换为string类型返回
						String signTs = player.getSignTs();							//返回签名时的时间戳信息
						String playerSign = player.getPlayerSign();					//返回签名信息
						// The argument order follows the interface (openId, accessToken, nickName,
						// playerSign, signTs, playerLevel, playerId, unionId), not the order the
						// values were read above.
						listener.onSuccess(openId, accessToken, nickName, playerSign, signTs, playerLevel, playerId, unionId);
					}
				})
				.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(Exception e) {
						e.printStackTrace();
						listener.onFailed(e);
					}
				});
	}
}
