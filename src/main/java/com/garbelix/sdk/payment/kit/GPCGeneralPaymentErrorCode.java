/*
 * Error code constants for the general payment flow, kept as strings.
 */
package com.garbelix.sdk.payment.kit;

public interface GPCGeneralPaymentErrorCode {
    String GENERAL_PAYMENT_ERROR_FOR_PREPARE_PARAMETER_ERROR = "900101";
}
