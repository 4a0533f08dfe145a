package com.syvitia.sdk.service.helper.prefixengine.ag;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.IGGSALRuleMode;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModel;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModelLinkImpl;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the API-gateway server list, "api_gateway" in the metadata, whose "sal" entries carry a
 * timeout each: {"prefix": "https://apis.sdk.example", "timeout": 10}. The pick is kept in the
 * preferences file "igg_sal_api_gateway".
 */
public class IGGAPIGatewayRuleParse implements IGGRuleParse {

    private static final String TAG = "APIGatewayRuleParse";
    private static final String KEY = "api_gateway";
    private static final String PERSISTENT_FILE_NAME = "igg_sal_api_gateway";

    private Context context;

    public IGGAPIGatewayRuleParse(Context context) {
        this.context = context;
    }

    @Override
    public ServerListModel parse(JSONObject metaData) {
        JSONObject serverList = metaData.optJSONObject(KEY);
        if (serverList == null) {
            LogUtils.w(TAG, "no " + KEY + " server list.");
            return null;
        }
        List<LinkInfo> sal = new ArrayList<>();
        JSONArray links = serverList.optJSONArray("sal");
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.optJSONObject(i);
            if (link != null) {
                sal.add(new LinkInfo(link.optString("prefix"), link.optLong("timeout", LinkInfo.UNDEFINED_TIMEOUT)));
            }
        }
        ServerListModelLinkImpl model = new ServerListModelLinkImpl(context, PERSISTENT_FILE_NAME);
        model.setSal(sal);
        model.setSalRuleMode(IGGSALRuleMode.PICK_OVER.name().equals(serverList.optString("sal_rule_mode"))
                ? IGGSALRuleMode.PICK_OVER : IGGSALRuleMode.GENERAL);
        model.setUpdatedAt(serverList.optString("updated_at"));
        return model;
    }
}
