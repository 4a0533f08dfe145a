/*
 * Stand-in for the IabHelper sample's IabResult (com.android.trivialdrives.util, sample code that is
 * not published as a library): the response code of a billing operation with its message.
 */
package com.android.trivialdrives.util;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
