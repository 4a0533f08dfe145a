/*
 * Declares the risk service type, which has no methods at all.
 */
package com.syvitia.sdk.risk.service;

public interface RiskService {
}
