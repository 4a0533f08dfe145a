/*
 * Stand-in for the Samsung IAP library's HelperDefine (not served as a jar): the operation modes.
 */
package com.samsung.android.sdk.iap.lib.helper;

public class HelperDefine {

    public enum OperationMode {
        OPERATION_MODE_TEST_FAILURE,
        OPERATION_MODE_PRODUCTION,
        OPERATION_MODE_TEST
    }
}
