package com.syvitia.sdk.risk;

/**
 * Risk management module.
 */
public class IGGRiskManagement {
}
