/*
 * Sends a string payload as UTF-8, given either as raw text or as a map encoded into form fields.
 * length and readBytes both use UTF-8 bytes, so the reported length matches what is written.
 */
package com.syvitia.sdk.service.network.http.request;

import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.LogUtils;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

public class HTTPRequestStringBody extends HTTPRequestBody {

    private static final String TAG = "HTTPRequestStringBody";
    private String content;

    public HTTPRequestStringBody(HTTPRequestStringBody body) {
        this.content = body.content;
    }

    public HTTPRequestStringBody(String content) {
        this.content = content;
    }

    /**
     * A null or empty map leaves content null, so length returns 0 and nothing is written.
     */
    public HTTPRequestStringBody(Map<String, String> params) {
        if(params == null || params.size() == 0) {
            return;
        }

        Set<String> keys = params.keySet();
        StringBuilder sb = new StringBuilder("");

        // Keys are appended unencoded and only values pass through the encoder. For example,
        // {a:"1", b:null, c:"x"} gives "a=1&c=x", subject to the map's iteration order.
        for(String key : keys) {
            String value = params.get(key);
            // Null values are skipped with a warning rather than being sent as empty fields.
            if(value == null) {
                LogUtils.w(TAG, "param {" + key + "} is null,make sure param is valid!");
                continue;
            }

            value = IGGURLEncoder.encode(value);
            sb.append(key).append("=").append(value).append("&");
        }

        if(sb.length() > 0) {
            // Removes the trailing '&'.
            sb.deleteCharAt(sb.length() - 1);
        }
        content = sb.toString();
    }

    public String getContent() {
        return content;
    }

    @Override
    public long length() {
        if (content != null)
            return content.getBytes(Charset.forName("UTF-8")).length;
        return 0;
    }

    @Override
    public void readBytes(OutputStream os, HTTPRequestWriteListener writeListener) throws Exception {
        // Null and empty content write nothing, which matches a length of 0.
        if (content == null || "".equals(content))
            return;
            try {
                os.write(content.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                LogUtils.e("", "", e);
            }
    }

    public void setContent(String content) {
        this.content = content;
    }

}
