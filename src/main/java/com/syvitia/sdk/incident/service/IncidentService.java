/*
 * Declares no operations; IncidentServiceImpl implements it.
 */
package com.syvitia.sdk.incident.service;

public interface IncidentService {
}
