package com.syvitia.sdk.service.request.general;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.network.http.HTTPCall;
import com.syvitia.sdk.service.network.http.response.HTTPResponseLowerCaseHeaders;
import com.syvitia.sdk.service.request.IGGService;

import java.util.Map;

/**
 * Plain GET/POST requests whose answer is handed back as text. Errors: "4000" when no answer
 * arrived (connection failed or timed out), "5000" when the server answered with a status other
 * than 2xx; on success the exception is IGGException.noneException(). Listeners run on the main
 * thread.
 */
public interface ILegacyServiceClient {

    /**
     * GET with the parameters in the query; a request that gets no answer is sent once more.
     */
    void getRequest(String url, Map<String, String> params, IGGService.HeaderDelegate headerDelegate,
                    GeneralRequestListener listener);

    /**
     * POST with the parameters as a form body; a request that gets no answer is sent once more.
     */
    void postRequest(String url, Map<String, String> params, IGGService.HeaderDelegate headerDelegate,
                     GeneralRequestListener listener);

    /**
     * GET sent once, with timeout (ms) for connecting and for reading; the listener also gets the
     * response headers.
     */
    HTTPCall getRequestWithourRetry(String url, Map<String, String> params, int timeout,
                                    IGGService.HeaderDelegate headerDelegate, HeadersRequestListener listener);

    interface GeneralRequestListener {
        void onGeneralRequestFinished(IGGException err, Integer code, String response);
    }

    interface HeadersRequestListener {
        void onHeadersRequestFinished(IGGException ex, HTTPResponseLowerCaseHeaders lowerCaseHeaders, String responseText);
    }
}
