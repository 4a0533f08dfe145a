package com.syvitia.sdk.account.verificationcode;

import com.syvitia.sdk.account.mobilephonenumberauthentication.IGGMobilePhoneNumberAuthentication;
import com.syvitia.sdk.error.IGGException;

/**
 * Sends a verification code to a phone number for one scene (login or bind); the login or bind
 * with that number then checks the code sent.
 */
public class IGGMobilePhoneNumberVerficationCodeSender {
    private String mobilePhoneNumber;
    private IGGMobilePhoneNumberVerficationCodeSceneType sceneType;

    public enum IGGMobilePhoneNumberVerficationCodeSceneType {
        LOGIN, BIND
    }

    public interface SendListener {
        void onSend(IGGException error);
    }

    public void init(String mobilePhoneNumber, IGGMobilePhoneNumberVerficationCodeSceneType sceneType) {
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.sceneType = sceneType;
    }

    public void send(SendListener listener) {
        new IGGMobilePhoneNumberAuthentication().sendVerificationCode(mobilePhoneNumber, sceneType, listener);
    }
}
