/*
 * Keeps the latest server list for each rule type and hands out URL builders seeded from it. After
 * init registers it for "app_config_notification", each such notification decrypts the app config
 * metadata, runs every registered parser over the resulting JSON and replaces the stored model for
 * that type. getServiceURLBuilder picks a builder class by type and fills it with the model's
 * chosen prefixes. setPickPrefix writes back the prefix that answered.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.bean.IGGAppConfig;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.utils.common.IGGServerListDecryptUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 地址规则管理器
 */
public class IGGServiceURLBuilderManager implements IGGNotificationCenter.Observer {
    private static final String TAG = "URLBuilderManager";

    /**
     * Created lazily; sharedInstance is synchronized, so concurrent first calls still create only
     * one instance.
     */
    private static IGGServiceURLBuilderManager instance;

    //地址规则
    private Map<IGGRuleType, IGGServerListModel> serverLists;
    /**
     * Only UMS and PMS have parsers, so only those types ever get server lists.
     */
    private Map<IGGRuleType, IGGRuleParse> ruleParsers;

    private IGGServiceURLBuilderManager() {
        ruleParsers = new HashMap<IGGRuleType, IGGRuleParse>();
        ruleParsers.put(IGGRuleType.UMS, new IGGCGIRuleParse());
        ruleParsers.put(IGGRuleType.PMS, new IGGPaymentRuleParse());
        serverLists = new HashMap<IGGRuleType, IGGServerListModel>();
    }

    public static synchronized IGGServiceURLBuilderManager sharedInstance() {
        if (instance == null) {
            instance = new IGGServiceURLBuilderManager();
        }
        return instance;
    }

    /**
     * Until a config notification arrives, serverLists stays empty and every builder gets an empty
     * prefix list.
     */
    public void init() {
        IGGNotificationCenter.sharedInstance().addObserver("app_config_notification", this);
    }

    /**
     * Does nothing when no server list has been parsed for the given type.
     */
    public void setPickPrefix(Context context, IGGRuleType type, String prefix) {
        IGGServerListModel model = serverLists.get(type);
        if(model != null) {
            model.setPickPrefix(context, prefix);
        }
    }

    /**
     * Types other than UMS and PMS fall back to the CGI builder. Such types have no model, so,
     * like any type before the first config, they get an empty prefix list.
     */
    public IGGServiceURLBuilder getServiceURLBuilder(Context context, IGGRuleType type, String path) {
        IGGServiceURLBuilder builder = null;
        switch (type) {
            case UMS: {
                builder = new IGGCGIServiceURLBuilder();
                break;
            }
            case PMS: {
                builder = new IGGPaymentServiceURLBuilder();
                break;
            }
            default:
                builder = new IGGCGIServiceURLBuilder();
                break;
        }
        List<String> list = new ArrayList<String>();
        IGGServerListModel model = serverLists.get(type);
        if (model != null) {
            List<String> pickPrefixList = model.getPickPrefix(context);
            list.addAll(pickPrefixList);
        }
        builder.setPrefixes(list);
        builder.setPath(path);
        return builder;
    }

    @Override
    public void onNotification(IGGNotification notification) {
        //解析应用配置中的服务器列表
        if (notification == null) {
            return;
        }
        // The notification object is cast to IGGAppConfig. Empty metadata leaves the current lists
        // untouched.
        IGGAppConfig config = (IGGAppConfig)notification.getObject();
        String data = config.getMetaData();
        if (TextUtils.isEmpty(data)) {
            return;
        }
        String doDecrypt = new IGGServerListDecryptUtil().decrypt(IGGSDK.sharedInstance().getApplication(), data);
        try {
            JSONObject localJSONObject = new JSONObject(doDecrypt);
            // Models are stored one type at a time inside the try, so if a later parser throws,
            // earlier types keep the new list and the rest keep their old one.
            for (IGGRuleType type : ruleParsers.keySet()) {
                IGGRuleParse parse = ruleParsers.get(type);
                IGGServerListModel serverListModel = parse.parse(localJSONObject);
                Log.i(TAG, "IGGServiceRule-mode:" + serverListModel.getSalRuleMode());
                serverLists.put(type, serverListModel);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
