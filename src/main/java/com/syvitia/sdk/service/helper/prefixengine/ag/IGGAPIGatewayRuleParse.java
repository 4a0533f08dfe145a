package com.syvitia.sdk.service.helper.prefixengine.ag;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModel;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModelLinkImpl;
import com.syvitia.sdk.service.helper.prefixengine.ServerListRuleParse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the API-gateway server list, "api_gateway" in the metadata, whose "sal" entries carry a
 * timeout each: {"prefix": "https://apis.sdk.example", "timeout": 10}. The pick is kept in the
 * preferences file "igg_sal_api_gateway".
 */
public class IGGAPIGatewayRuleParse extends ServerListRuleParse {

    private static final String TAG = "APIGatewayRuleParse";
    private static final String KEY = "api_gateway";
    private static final String PERSISTENT_FILE_NAME = "igg_sal_api_gateway";

    public IGGAPIGatewayRuleParse(Context context) {
        super(context, TAG, KEY, PERSISTENT_FILE_NAME);
    }

    @Override
    protected LinkInfo readLink(JSONArray entries, int index) {
        JSONObject link = entries.optJSONObject(index);
        return link == null ? null : new LinkInfo(link.optString("prefix"), link.optLong("timeout", LinkInfo.UNDEFINED_TIMEOUT));
    }

    @Override
    protected ServerListModel newModel() {
        return new ServerListModelLinkImpl(context, persistentFileName);
    }
}
