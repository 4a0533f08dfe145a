package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordModifyListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordResetListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

/**
 * Thin wrapper over the email authentication and login calls. Each result is passed to the
 * caller's listener unchanged.
 */
public class IGGEmailPasswordResetScene {

	private IGGAccountEmailAuthentication emailAuthentication;

	private IGGLogin login;

	/**
	 * States returned asking for the reset email state.
	 * @see IGGAccountEmailAuthentication.IGGCandidateState
	 */
	public interface IGGEmailStateListener {
		/**
		 * Returns the result of asking for the reset email.
		 * @param error Details about an error.
		 * @param state asking for the reset email state.
		 * @see IGGException
		 */
		public void onComplete(IGGException error, IGGAccountEmailAuthentication.IGGCandidateState state);
	}

	/**
	 * States returned asking for verification code result.
	 * @see IGGEmailVerficationCodeSenderResult
	 */
	public interface IGGSendVerificationCodeListener {
		/**
		 * Returns the result of asking for verification code.
		 * @param error Details about an error.
		 * @param result asking for verification code result.
		 * @see IGGException
		 */
		public void onComplete(IGGException error , IGGEmailVerficationCodeSenderResult result);
	}

	/**
	 * States returned after the reset email password sent.
	 * @see IGGException
	 */
	public interface IGGEmailResetPasswordListener {
		public void onComplete(IGGException error);
	}

	/**
	 * States returned after the email password is modified.
	 */
	public interface IGGEmailUpdatePasswordListener {

		public void onComplete(IGGException error);
	}

	/**
	 * The context is used only to build the email authentication helper.
	 */
	public IGGEmailPasswordResetScene(final Context context, IGGLogin login) {
		super();

		emailAuthentication = new IGGAccountEmailAuthentication(context);

		this.login = login;

	}

	/**
	 *Check whether the email has been bound to an account and report
	 *its candidate state to the listener.
	 *@param email Your email
	 *@param listener A {@link IGGEmailStateListener}
	 */
	public void checkCandidate(final String email, final IGGEmailStateListener listener) {

		// apiStatus is not used.
		login.checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
			@Override
			public void onComplete(IGGException error, String apiStatus, boolean accountIsBound, boolean boundInOtherGame) {
				// An error is reported as UNAVAIABLE together with the error itself.
				// accountIsBound takes precedence over boundInOtherGame, so an email bound here is
				// UNAVAIABLE even if it is also bound in another game.
				if (error.isNone()) {
					if (accountIsBound) {
						listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
					} else {
						if (boundInOtherGame) {
							listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME);
						} else {
							listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE);
						}
					}
				} else {
					listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
				}
			}
		});
	}

	/**
	 * Send email verification code to reset password.
	 * @param email Email address you want to send
	 * @param listener Result listener
	 */
	public void sendVerificationCode(String email, final IGGSendVerificationCodeListener listener) {
		// The listener is called on whatever thread the email authentication callback uses.
		emailAuthentication.sendVerificationCodeForReset(email, new IGGEmailVerficationCodeSenderListener() {

			@Override
			public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
				listener.onComplete(error,result);
			}
		});
	}

	/**
	 * @param email Backup email
	 * @param newPassword New password you like
	 * @param listener Result listener
	 */
	public void reset(String email,String newPassword, final IGGEmailUpdatePasswordListener listener) {
		// Without a verification code this goes through modifyEmailPassword. The four-argument
		// overload uses resetEmailPassword, so the two overloads differ only by arity.
		emailAuthentication.modifyEmailPassword(email, newPassword, new IGGEmailPasswordModifyListener() {
			@Override
			public void onResult(IGGException error) {
				listener.onComplete(error);
			}
		});
	}

	/**
	 * Reset the email password with a verification code.
	 * @param email Your backup email
	 * @param verificationCode The verification code received in your email
	 * @param newPassword New password you like
	 * @param listener Result listener
	 */
	public void reset(String email, String verificationCode, String newPassword, final IGGEmailResetPasswordListener listener) {
		emailAuthentication.resetEmailPassword(email, verificationCode, newPassword, new IGGEmailPasswordResetListener() {
			@Override
			public void onResult(IGGException error) {
				listener.onComplete(error);
			}
		});
	}
}
