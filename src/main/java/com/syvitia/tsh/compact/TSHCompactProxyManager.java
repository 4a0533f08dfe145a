/*
 * Keeps one process-wide slot for the game's help-desk proxy, which the panel reads to check
 * sign-in.
 */
package com.syvitia.tsh.compact;

/**
 * Holds the proxy the game set, for the whole process.
 */
public class TSHCompactProxyManager {

    private static final TSHCompactProxyManager instance = new TSHCompactProxyManager();

    /**
     * Null until the game sets it; volatile so other threads see the newest proxy.
     */
    private volatile TSHCompactProxy tshCompactProxy;

    private TSHCompactProxyManager() {
    }

    public static TSHCompactProxyManager sharedInstance() {
        return instance;
    }

    public TSHCompactProxy getTSHCompactProxy() {
        return tshCompactProxy;
    }

    public void setTSHCompactProxy(TSHCompactProxy tshCompactProxy) {
        this.tshCompactProxy = tshCompactProxy;
    }
}
