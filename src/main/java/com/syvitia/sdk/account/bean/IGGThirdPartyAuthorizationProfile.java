package com.syvitia.sdk.account.bean;

/**
 * The same profile under the name the game's own profiles extend; request2.IGGLogin takes it as
 * it is.
 */
public class IGGThirdPartyAuthorizationProfile extends com.syvitia.sdk.service.request2.IGGThirdPartyAuthorizationProfile {
}
