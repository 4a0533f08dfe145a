package com.syvitia.sdk.service;

import android.content.Context;

import com.syvitia.sdk.service.helper.prefixengine.IGGSALRuleMode;
import com.syvitia.sdk.service.helper.prefixengine.LinkInfo;
import com.syvitia.sdk.service.helper.prefixengine.ServerListModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The server list of one rule type for IGGServiceURLBuilderManager: a prefix-engine model, its
 * prefixes as plain strings. The model keeps its pick itself, so the context is not needed here.
 */
public class IGGServerListModel {

    private ServerListModel model;

    public IGGServerListModel(ServerListModel model) {
        this.model = model;
    }

    /**
     * The prefix engine's model of a type; null (the metadata has no list under the key) throws.
     */
    static IGGServerListModel of(ServerListModel model, String key) throws JSONException {
        if (model == null) {
            throw new JSONException("no " + key + " server list");
        }
        return new IGGServerListModel(model);
    }

    public List<String> getPickPrefix(Context context) {
        List<String> prefixes = new ArrayList<>();
        for (LinkInfo link : model.getPickPrefix()) {
            prefixes.add(link.getPrefix());
        }
        return prefixes;
    }

    public void setPickPrefix(Context context, String prefix) {
        model.setPickPrefix(new LinkInfo(prefix));
    }

    public IGGSALRuleMode getSalRuleMode() {
        return model.getSalRuleMode();
    }
}
