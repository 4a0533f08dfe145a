package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;

import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the server list of one rule type, the metadata's object under the type's key: its "sal"
 * entries, "sal_rule_mode" (PICK_OVER, else GENERAL) and "updated_at". The sal entries are plain
 * prefixes, read into an IGGServerListModel that keeps its pick in the type's preferences file; a
 * type whose entries carry more overrides readLink and newModel.
 */
public abstract class ServerListRuleParse implements IGGRuleParse {

    private final String tag;
    private final String key;
    protected final Context context;
    protected final String persistentFileName;

    protected ServerListRuleParse(Context context, String tag, String key, String persistentFileName) {
        this.context = context;
        this.tag = tag;
        this.key = key;
        this.persistentFileName = persistentFileName;
    }

    @Override
    public ServerListModel parse(JSONObject metaData) {
        JSONObject serverList = metaData.optJSONObject(key);
        if (serverList == null) {
            LogUtils.w(tag, "no " + key + " server list.");
            return null;
        }
        List<LinkInfo> sal = new ArrayList<>();
        JSONArray entries = serverList.optJSONArray("sal");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            LinkInfo link = readLink(entries, i);
            if (link != null) {
                sal.add(link);
            }
        }
        ServerListModel model = newModel();
        model.setSal(sal);
        model.setSalRuleMode(IGGSALRuleMode.PICK_OVER.name().equals(serverList.optString("sal_rule_mode"))
                ? IGGSALRuleMode.PICK_OVER : IGGSALRuleMode.GENERAL);
        model.setUpdatedAt(serverList.optString("updated_at"));
        return model;
    }

    /**
     * The sal entry at index as a link, or null to skip it; here the entry is the prefix itself.
     */
    protected LinkInfo readLink(JSONArray entries, int index) {
        return new LinkInfo(entries.optString(index));
    }

    /**
     * An empty model that keeps its pick in the type's preferences file.
     */
    protected ServerListModel newModel() {
        return new IGGServerListModel(context, persistentFileName);
    }
}
