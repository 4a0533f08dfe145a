/*
 * Module that hands out one URL builder per rule type and feeds each new builder the candidate
 * prefixes of the matching server list model. onPreInit registers a parser for UMS, PMS and
 * APIGATEWAY and subscribes to the primary app config notification. When that notification carries
 * a LoadedPrimaryAppConfigEvent, its metadata JSON is run through every parser and each result
 * replaces the model stored for that type. getServiceURLBuilder reads these models, setPickPrefix
 * forwards a chosen prefix to them, and onDestroy clears them and unsubscribes.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGNotification;
import com.syvitia.sdk.IGGNotificationCenter;
import com.syvitia.sdk.notification.bean.LoadedPrimaryAppConfigEvent;
import com.syvitia.sdk.service.helper.prefixengine.ag.APIGatewayURLsMatcher;
import com.syvitia.sdk.service.helper.prefixengine.ag.IGGAPIGatewayRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.ag.IGGAPIGatewayURLBuilder;
import com.syvitia.sdk.service.helper.prefixengine.cgi.IGGCGIRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.cgi.IGGCGIServiceURLBuilder;
import com.syvitia.sdk.service.helper.prefixengine.payment.IGGPaymentRuleParse;
import com.syvitia.sdk.service.helper.prefixengine.payment.IGGPaymentServiceURLBuilder;
import com.syvitia.sdk.utils.common.IGGServiceURLBuilder;
import com.syvitia.sdk.utils.modules.ModulesManager;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class IGGServiceURLBuilderManager implements IGGNotificationCenter.Observer, com.syvitia.sdk.utils.modules.Module {

    private static final String TAG = "URLBuilderManager";

    /**
     * Filled by onNotification; a value can be null when a parser returned nothing, and callers
     * check for that.
     */
    private Map<IGGRuleType, ServerListModel> serverListModels = new HashMap<>();
    /**
     * Null until onPreInit fills it; onNotification iterates it.
     */
    private Map<IGGRuleType, IGGRuleParse> parses;

    private IGGServiceURLBuilder serviceURLBuilderUMS;
    private IGGServiceURLBuilder serviceURLBuilderPMS;
    private IGGServiceURLBuilder serviceURLBuilderAG;

    public Map<IGGRuleType, IGGRuleParse> getParses() {
        return parses;
    }

    public Map<IGGRuleType, ServerListModel> getServerListModels() {
        return serverListModels;
    }

    /**
     * UMS and PMS each get their own builder, and every other type shares the API gateway builder.
     * Prefixes are read from the model only when a builder is first created; later calls just set
     * the new path and return the same instance, so the builder keeps the prefixes it started with
     * unless a setter replaces it.
     */
    public IGGServiceURLBuilder getServiceURLBuilder(IGGConfiguration configuration, IGGRuleType type, String path) {
        IGGServiceURLBuilder builder = null;

        switch (type) {
            case UMS:
                if (serviceURLBuilderUMS == null) {
                    serviceURLBuilderUMS = new IGGCGIServiceURLBuilder();
                } else {
                    serviceURLBuilderUMS.setPath(path);
                    return serviceURLBuilderUMS;
                }
                builder = serviceURLBuilderUMS;
                break;

            case PMS:
                if (serviceURLBuilderPMS == null) {
                    serviceURLBuilderPMS = new IGGPaymentServiceURLBuilder();
                } else {
                    serviceURLBuilderPMS.setPath(path);
                    return serviceURLBuilderPMS;
                }
                builder = serviceURLBuilderPMS;
                break;

            // The configuration argument is read only here, when the gateway builder is first
            // created.
            default:
                if (serviceURLBuilderAG == null) {
                    serviceURLBuilderAG = new IGGAPIGatewayURLBuilder(new APIGatewayURLsMatcher(configuration));
                } else {
                    serviceURLBuilderAG.setPath(path);
                    return serviceURLBuilderAG;
                }
                builder = serviceURLBuilderAG;
                break;
        }
        // With no model for the type, the builder starts with an empty prefix list.
        List<LinkInfo> prefixes = new ArrayList<>();
        if (serverListModels != null) {
            ServerListModel model = serverListModels.get(type);
            if (model != null) {
                prefixes.addAll(model.getPickPrefix());
            }
        }
        builder.setPrefixes(prefixes);
        builder.setPath(path);
        return builder;
    }

    public IGGServiceURLBuilder getServiceURLBuilderAG() {
        return serviceURLBuilderAG;
    }

    public IGGServiceURLBuilder getServiceURLBuilderPMS() {
        return serviceURLBuilderPMS;
    }

    public IGGServiceURLBuilder getServiceURLBuilderUMS() {
        return serviceURLBuilderUMS;
    }


    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onDestroy() {
        serverListModels.clear();
        ModulesManager.notificationCenter().removeObserver("primary_app_config_notification", this);
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onIGGIdChange(String oldValue, String newValue) {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onNotification(IGGNotification notification) {
        if (notification == null) {
            return;
        }
        // Only config-loaded events are handled; any other payload is logged and dropped.
        if (!(notification.getObject() instanceof LoadedPrimaryAppConfigEvent)) {
            LogUtils.e(TAG, "error type:" + notification.getObject());
            return;
        }

        LoadedPrimaryAppConfigEvent model = (LoadedPrimaryAppConfigEvent) notification.getObject();
        String metaData = model.getPrimaryAppConfig().getMetaData();
        // Empty metadata leaves the existing models as they are.
        if (TextUtils.isEmpty(metaData)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(metaData);

            Set<IGGRuleType> types = parses.keySet();
            for (IGGRuleType type : types) {
                // Each parser reads the same JSON object. A null result is still stored, so that
                // type then yields no prefixes. If a parser throws, the types already handled keep
                // their new models and the remaining types keep their old ones.
                ServerListModel model1 = parses.get(type).parse(jsonObject);
                if (model1 != null) {
                    LogUtils.i(TAG, "IGGServiceRule-mode:" + model1.getSalRuleMode());
                } else {
                    LogUtils.e(TAG, "type:" + type + ", IGGServiceRule is null!");
                }
                serverListModels.put(type, model1);
            }
        } catch (Exception e) {
            // JSON errors and parser failures are logged and swallowed, so a bad config never
            // reaches the notification sender.
            LogUtils.e(TAG, "", e);
        }
    }

    @Override
    public void onPreInit(Context context, IGGConfiguration configuration) {
        // The parsers are created before subscribing, because onNotification needs them as soon as
        // a notification arrives.
        parses = new HashMap<>();
        parses.put(IGGRuleType.UMS, new IGGCGIRuleParse(context));
        parses.put(IGGRuleType.PMS, new IGGPaymentRuleParse(context));
        parses.put(IGGRuleType.APIGATEWAY, new IGGAPIGatewayRuleParse(context));
        ModulesManager.notificationCenter().addObserver("primary_app_config_notification", this);
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {

    }

    public void setParses(Map<IGGRuleType, IGGRuleParse> parses) {
        this.parses = parses;
    }

    /**
     * The call is dropped if no model exists for the type; the model decides whether the pick is
     * persisted.
     */
    public void setPickPrefix(IGGRuleType type, LinkInfo pickPrefix) {
        if (serverListModels == null) {
            LogUtils.d("URLBuilderManager", "setPickPrefix serverListModels is null.");
            return;
        }
        ServerListModel model = serverListModels.get(type);
        if (model != null) {
            model.setPickPrefix(pickPrefix);
        }
    }

    /**
     * Passing null is tolerated by getServiceURLBuilder and setPickPrefix, which both check for
     * it.
     */
    public void setServerListModels(Map<IGGRuleType, ServerListModel> serverListModels) {
        this.serverListModels = serverListModels;
    }

    public void setServiceURLBuilderAG(IGGServiceURLBuilder serviceURLBuilderAG) {
        this.serviceURLBuilderAG = serviceURLBuilderAG;
    }

    public void setServiceURLBuilderPMS(IGGServiceURLBuilder serviceURLBuilderPMS) {
        this.serviceURLBuilderPMS = serviceURLBuilderPMS;
    }

    public void setServiceURLBuilderUMS(IGGServiceURLBuilder serviceURLBuilderUMS) {
        this.serviceURLBuilderUMS = serviceURLBuilderUMS;
    }
}
