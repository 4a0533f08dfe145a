package com.syvitia.sdk.incident;

/**
 * Incident collector module.
 */
public class IGGIncidentCollector {
}
