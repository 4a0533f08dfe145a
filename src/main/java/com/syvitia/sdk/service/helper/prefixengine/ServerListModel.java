package com.syvitia.sdk.service.helper.prefixengine;

import java.util.List;

/**
 * The server list of one rule type, parsed from the primary app config's metadata: the prefixes to
 * try in order, and the prefix that answered last.
 */
public interface ServerListModel {

    List<LinkInfo> getPickPrefix();

    IGGSALRuleMode getSalRuleMode();

    String getUpdatedAt();

    void setPickPrefix(LinkInfo pickPrefix);

    void setSal(List<LinkInfo> sal);

    void setSalRuleMode(IGGSALRuleMode salRuleMode);

    void setUpdatedAt(String updatedAt);
}
