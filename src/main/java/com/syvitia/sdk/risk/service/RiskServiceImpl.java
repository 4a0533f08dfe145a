/*
 * Implements RiskService without any members, state or behaviour.
 */
package com.syvitia.sdk.risk.service;

public class RiskServiceImpl implements RiskService {
}
