package com.syvitia.sdk.payment;

/**
 * A repayment handler registered with a web page (TSH); released with the page.
 */
public interface IIGGRepayment {

    void destroy();
}
