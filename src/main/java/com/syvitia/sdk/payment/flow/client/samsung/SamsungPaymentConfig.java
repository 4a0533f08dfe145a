/*
 * Holds the Samsung in-app purchase operation mode in a mutable static field that defaults to
 * production. Each of the three methods switches it globally, so whichever mode was set last
 * applies to every later read.
 */
package com.syvitia.sdk.payment.flow.client.samsung;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;

/**
 * Operation mode used for Samsung in-app purchases.
 */
public class SamsungPaymentConfig {

	public static HelperDefine.OperationMode IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
	
	public static void productionMode() {
		SamsungPaymentConfig.IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
	}
	
	public static void testMode() {
		SamsungPaymentConfig.IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST;
	}
	
	public static void testFailurenMode() {
		SamsungPaymentConfig.IAP_MODE = HelperDefine.OperationMode.OPERATION_MODE_TEST_FAILURE;
	}
}
