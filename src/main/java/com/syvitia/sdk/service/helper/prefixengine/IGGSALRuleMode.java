package com.syvitia.sdk.service.helper.prefixengine;

/**
 * How a server list is used: GENERAL tries the prefixes in the listed order on every start;
 * PICK_OVER keeps the prefix that answered (across starts, while the list's updated_at is the same)
 * and tries it first.
 */
public enum IGGSALRuleMode {
    GENERAL,
    PICK_OVER
}
