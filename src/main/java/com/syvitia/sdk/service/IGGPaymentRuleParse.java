package com.syvitia.sdk.service;

import com.syvitia.sdk.utils.modules.ModulesManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The PMS server list, read as the prefix engine reads it (see prefixengine.payment.IGGPaymentRuleParse).
 */
public class IGGPaymentRuleParse implements IGGRuleParse {

    @Override
    public IGGServerListModel parse(JSONObject metaData) throws JSONException {
        return IGGServerListModel.of(new com.syvitia.sdk.service.helper.prefixengine.payment.IGGPaymentRuleParse(
                ModulesManager.getContext()).parse(metaData), "pms");
    }
}
