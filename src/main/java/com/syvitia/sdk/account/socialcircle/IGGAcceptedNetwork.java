package com.syvitia.sdk.account.socialcircle;

/**
 * A network whose user ids can be looked up as IGG accounts; name is its type name on the server
 * (the bound account type, e.g. "facebook").
 */
public class IGGAcceptedNetwork {
    public String name;
}
