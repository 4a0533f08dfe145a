package com.syvitia.sdk.service.helper.prefixengine;

import org.json.JSONObject;

/**
 * Reads the server list of one rule type out of the decrypted metadata of the primary app config.
 * The metadata holds one object per type ("ums", "pms", "api_gateway"):
 * {"sal": [prefixes], "sal_rule_mode": "GENERAL"|"PICK_OVER", "updated_at": "..."}.
 */
public interface IGGRuleParse {

    /**
     * The model of the type, or null when the metadata has no list for it.
     */
    ServerListModel parse(JSONObject metaData);
}
