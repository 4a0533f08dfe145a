package com.syvitia.sdk.service.helper.prefixengine.payment;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.ServerListRuleParse;

/**
 * Reads the PMS (payment) server list, "pms" in the metadata, whose "sal" is a list of prefixes
 * such as "https://pay-gateway.sdk.example". The pick is kept in the preferences file "igg_sal_pms".
 */
public class IGGPaymentRuleParse extends ServerListRuleParse {

    private static final String TAG = "PaymentRuleParse";
    private static final String KEY = "pms";
    private static final String PERSISTENT_FILE_NAME = "igg_sal_pms";

    public IGGPaymentRuleParse(Context context) {
        super(context, TAG, KEY, PERSISTENT_FILE_NAME);
    }
}
