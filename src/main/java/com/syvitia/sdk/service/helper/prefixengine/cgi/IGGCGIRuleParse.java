package com.syvitia.sdk.service.helper.prefixengine.cgi;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.IGGSALRuleMode;
import com.syvitia.sdk.service.helper.prefixengine.IGGServerListModel;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModel;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the UMS (user CGI) server list, "ums" in the metadata, whose "sal" is a list of prefixes
 * such as "https://cgi.sdk.example". The pick is kept in the preferences file "igg_sal_ums".
 */
public class IGGCGIRuleParse implements IGGRuleParse {

    private static final String TAG = "CGIRuleParse";
    private static final String KEY = "ums";
    private static final String PERSISTENT_FILE_NAME = "igg_sal_ums";

    private Context context;

    public IGGCGIRuleParse(Context context) {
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
        JSONArray prefixes = serverList.optJSONArray("sal");
        for (int i = 0; prefixes != null && i < prefixes.length(); i++) {
            sal.add(new LinkInfo(prefixes.optString(i)));
        }
        IGGServerListModel model = new IGGServerListModel(context, PERSISTENT_FILE_NAME);
        model.setSal(sal);
        model.setSalRuleMode(IGGSALRuleMode.PICK_OVER.name().equals(serverList.optString("sal_rule_mode"))
                ? IGGSALRuleMode.PICK_OVER : IGGSALRuleMode.GENERAL);
        model.setUpdatedAt(serverList.optString("updated_at"));
        return model;
    }
}
