package com.syvitia.sdk.utils.modules.matcher.service;

import com.syvitia.sdk.IGGConfiguration;

/**
 * Picks the host name of a service for a configuration.
 */
public interface IURLService {

    String host(IGGConfiguration configuration);
}
