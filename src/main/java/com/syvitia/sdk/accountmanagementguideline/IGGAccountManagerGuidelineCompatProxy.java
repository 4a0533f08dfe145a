package com.syvitia.sdk.accountmanagementguideline;

import com.syvitia.sdk.account.IGGSession;

import java.util.List;

/**
 * What the guideline asks the game: the session to act for, and the login types (type names, see
 * IGGLoginType.getLoginTypeValue) whose bindings the user profile lists.
 */
public interface IGGAccountManagerGuidelineCompatProxy {

    IGGSession getIGGSession();

    List<String> getSupportedLoginTypes();
}
