/*
 * Bridge object whose annotated methods web page scripts can call: a small string key-value store
 * kept for the object's lifetime, plus actions that open a URL, open a market page or close the
 * activity. Those actions use the activity given through setContext, so setContext must be called
 * before any of them.
 */
package com.obravik.sdk;

import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

class ObravikWebApp {
    public static final String s_nameString = "Android";
    private List<KV> kvList = null;
    private ObravikActivity activity = null;

    ObravikWebApp() {
        kvList = new ArrayList<KV>();
    }

    /**
     * Linear search; returns null when the key was never set.
     */
    @JavascriptInterface
    public String getKV(String key) {
        for (KV kv : kvList) {
            if (kv.key.equals(key)) {
                return kv.value;
            }
        }
        return null;
    }

    /**
     * An existing key is overwritten in place and a new key is appended, so each key appears at
     * most once.
     */
    @JavascriptInterface
    public void setKV(String key, String value) {
        for (KV kv : kvList) {
            if (kv.key.equals(key)) {
                kv.value = value;
                return;
            }
        }
        kvList.add(new KV(key, value));
    }

    @JavascriptInterface
    public void openUrl(String url) {
        ObravikUtil.openUrl(activity, url);
    }

    @JavascriptInterface
    public void openMarket(String packageName) {
        ObravikUtil.openMarket(activity, packageName);
    }

    @JavascriptInterface
    public void activityBack() {
        activity.finish();
    }

    public void setContext(ObravikActivity activity) {
        this.activity = activity;
    }

    private class KV {
        public String key;
        public String value;

        public KV(String k, String v) {
            key = k;
            value = v;
        }
    }
}
