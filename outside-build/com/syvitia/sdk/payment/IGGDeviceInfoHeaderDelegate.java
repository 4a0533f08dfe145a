/*
 * Builds one device-identification header for service requests. getHeader gathers the Google
 * advertising id, a stored device UUID and a guest device id into a map. buildHeaderString then
 * flattens that map into a single string stored under "X-IGG-DEVICE".
 */
package com.syvitia.sdk.payment;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.syvitia.sdk.DeviceUuidStore;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.service.request.IGGService;

import java.io.IOException;
import java.util.HashMap;

public class IGGDeviceInfoHeaderDelegate implements IGGService.HeaderDelegate {
    static final String TAG = "HeaderDelegate";
    private Context context;

    public IGGDeviceInfoHeaderDelegate(Context context) {
        this.context = context;
    }

    @Override
    public HashMap<String, String> getHeader() {

        HashMap<String, String> bodyMap = new HashMap<>();
        // Starts empty so the "adid" entry is still sent, as an empty value, when one of the three
        // caught exceptions is thrown.
        String google_ad_id = "";
        try {
            // This is a blocking lookup on the calling thread; the payment gateway calls it from
            // its executor thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            google_ad_id = adInfo.getId();

        } catch (IOException e) {
            Log.e(TAG, "the old version of the service doesn\'t support getting AdvertisingId");
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e(TAG, "Google Play services is not available entirely.");
        } catch (GooglePlayServicesRepairableException e) {
            // Recoverable Google Play services error; the advertising id stays empty.
        }

        bodyMap.put("adid", google_ad_id);
        bodyMap.put("UIID", new DeviceUuidStore(IGGSDK.sharedInstance().getApplication()).getUuid());
        bodyMap.put("UDID", IGGSDK.sharedInstance().getDeviceRegisterId().toSimpleGuestDeviceId());

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-IGG-DEVICE", buildHeaderString(bodyMap));
        return headers;
    }

    private String buildHeaderString(HashMap<String, String> bodyMap) {
        String s = "OS=Android";
        // HashMap iteration order is unspecified, so the pairs after "OS=Android" can come in any
        // order. Values are appended as they are, for example "OS=Android&UDID=x&adid=y&UIID=z".
        for(String key : bodyMap.keySet()) {
            s += "&" + key + "=" + bodyMap.get(key);
        }
        return s;
    }
}
