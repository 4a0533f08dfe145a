package com.syvitia.sdk.service.network.http.response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Response headers looked up without regard to case: names are stored lower-cased, and so are the
 * names asked for. The status line, which the connection lists under a null name, is left out.
 */
public class HTTPResponseLowerCaseHeaders {

    private final Map<String, List<String>> headers = new HashMap<>();

    public HTTPResponseLowerCaseHeaders(Map<String, List<String>> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            if (entry.getKey() != null) {
                this.headers.put(entry.getKey().toLowerCase(Locale.US), entry.getValue());
            }
        }
    }

    /**
     * All values of the header, or null when the response has no such header.
     */
    public List<String> getHeadersWithLowerCaseKey(String key) {
        return headers.get(key.toLowerCase(Locale.US));
    }

    /**
     * The first value of the header, or null when the response has no such header.
     */
    public String getHeaderWithLowerCaseKey(String key) {
        List<String> values = getHeadersWithLowerCaseKey(key);
        if (values == null || values.isEmpty()) {
            return null;
        }
        return values.get(0);
    }

    @Override
    public String toString() {
        return "" + headers;
    }
}
