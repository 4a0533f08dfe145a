package com.syvitia.sdk.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server list of one rule type out of the decrypted app config metadata.
 */
public interface IGGRuleParse {

    /**
     * Throws when the metadata has no list for the type.
     */
    IGGServerListModel parse(JSONObject metaData) throws JSONException;
}
