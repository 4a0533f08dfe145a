package com.syvitia.sdk.service;

import com.syvitia.sdk.utils.modules.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UMS server list, read as the prefix engine reads it (see prefixengine.cgi.IGGCGIRuleParse).
 */
public class IGGCGIRuleParse implements IGGRuleParse {

    @Override
    public IGGServerListModel parse(JSONObject metaData) throws JSONException {
        return IGGServerListModel.of(new com.syvitia.sdk.service.helper.prefixengine.cgi.IGGCGIRuleParse(
                ModulesManager.getContext()).parse(metaData), "ums");
    }
}
