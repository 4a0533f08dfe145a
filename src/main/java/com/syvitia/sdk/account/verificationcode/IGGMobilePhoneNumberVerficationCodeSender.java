package com.syvitia.sdk.account.verificationcode;

/**
 * Holds the phone number and the scene (login or bind) that a verification code is meant for.
 */
public class IGGMobilePhoneNumberVerficationCodeSender {
    private String mobilePhoneNumber;
    private IGGMobilePhoneNumberVerficationCodeSceneType sceneType;

    public enum IGGMobilePhoneNumberVerficationCodeSceneType {
        LOGIN, BIND
    }

    public void init(String mobilePhoneNumber, IGGMobilePhoneNumberVerficationCodeSceneType sceneType) {
        this.mobilePhoneNumber = mobilePhoneNumber;
        this.sceneType = sceneType;
    }
}
