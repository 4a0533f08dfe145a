package com.syvitia.sdk.payment.bean;

/**
 * The item a repayment step reports on.
 */
public class IGGRepaymentItem {
}
