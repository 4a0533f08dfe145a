/*
 * A server prefix paired with a timeout, where -1 means none was given. toPersistenceData writes
 * it as a JSON object with "prefix" and "timeout" keys, and createFromData reads that form back.
 * ServerListModelLinkImpl uses this round trip to save and restore its chosen link.
 */
package com.syvitia.sdk.service.helper.prefixengine;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkInfo {

    private static final String TAG = "LinkInfo";

    public static final long UNDEFINED_TIMEOUT = -1;

    private String prefix;

    private long timeout;

    public LinkInfo(String prefix) {
        this.prefix = prefix;
        this.timeout = UNDEFINED_TIMEOUT;
    }

    public LinkInfo(String prefix, long timeout) {
        this.prefix = prefix;
        this.timeout = timeout;
    }

    /**
     * Returns null when the text is empty, is not JSON, or lacks either key; an empty string
     * therefore never yields a LinkInfo.
     */
    public static LinkInfo createFromData(String data) {
        LinkInfo linkInfo = new LinkInfo("");
        try {
            JSONObject jsonObject = new JSONObject(data);
            linkInfo.prefix = jsonObject.getString("prefix");
            linkInfo.timeout = jsonObject.getLong("timeout");
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
            return null;
        }
        return linkInfo;
    }

    /**
     * Both fields must match, so the same prefix with a different timeout counts as a different
     * link.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LinkInfo linkInfo = (LinkInfo) o;

        if (timeout != linkInfo.timeout) return false;
        if (!prefix.equals(linkInfo.prefix)) return false;

        return true;
    }

    public String getPrefix() {
        return prefix;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * Produces the exact form createFromData expects.
     */
    public String toPersistenceData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("prefix", prefix);
            jsonObject.put("timeout", timeout);
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return jsonObject.toString();
    }

    @Override
    public String toString() {
        return "LinkInfo{" +
                "prefix='" + prefix + '\'' +
                ", timeout=" + timeout +
                '}';
    }
}
