package com.syvitia.sdk.utils.modules.matcher.service;

import com.syvitia.sdk.IGGConfiguration;
import com.syvitia.sdk.IGGSDKConstant;

import java.util.Locale;

/**
 * A service served by the nodes of a CDN: "{node}-{name}.{cdn}.{domain}", e.g.
 * "tw-config.{cdn}.vendor.example". The node is the configuration's regional center, else its
 * data center; with neither set, the "{node}-" part is left out. The CDN part is the CDN type's
 * name in lower case.
 */
public class NodeSerivce extends NormalURLService {

    protected IGGSDKConstant.CDNType cdnType;

    public NodeSerivce(IGGSDKConstant.CDNType cdnType, String name) {
        super(name);
        this.cdnType = cdnType;
    }

    @Override
    public String host(IGGConfiguration configuration) {
        IGGSDKConstant.IGGIDC node = configuration.getRegionalCenter();
        if (node == null) {
            node = configuration.getDataCenter();
        }
        String host = name;
        if (node != null) {
            host = node.name().toLowerCase(Locale.US) + "-" + host;
        }
        if (cdnType != null) {
            host += "." + cdnType.name().toLowerCase(Locale.US).replace('_', '-');
        }
        return host + "." + domain(configuration);
    }
}
