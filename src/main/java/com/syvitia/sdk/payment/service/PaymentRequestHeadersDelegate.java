/*
 * Builds a fresh header map on each call, holding only X-IGG-DEVICE. When no register id is
 * available the UDID part is left empty, giving "OS=Android&UDID=".
 */
package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.network.http.request.HTTPRequestHeadersDelegate;

import java.util.HashMap;

/**
 * The X-IGG-DEVICE header of payment gateway requests: OS and the device's register id.
 */
class PaymentRequestHeadersDelegate implements HTTPRequestHeadersDelegate {

    @Override
    public HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        String udid = "";
        IGGSDK.IGGDeviceIdInfo deviceId = IGGSDK.sharedInstance().getDeviceRegisterId();
        if (deviceId != null) {
            udid = deviceId.toSimpleGuestDeviceId();
        }
        headers.put("X-IGG-DEVICE", "OS=Android&UDID=" + udid);
        return headers;
    }
}
