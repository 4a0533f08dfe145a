package com.syvitia.sdk.account.iggpassport.bean;

/**
 * How the passport sign-in page is shown. The page opens in the SDK's own passport screen
 * (IGGPassportLoginActivity); the game's choice is kept and logged with each login.
 */
public enum IGGPassportLoginBehavior {
    IGGPassportLoginBehaviorBrowser
}
