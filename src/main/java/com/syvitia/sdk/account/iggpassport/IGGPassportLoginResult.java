/*
 * Plain holder filled by checkCandidate. It carries the IGG id from the bind check, whether the
 * passport token is already bound, and a context for logging in with that token.
 */
package com.syvitia.sdk.account.iggpassport;

public class IGGPassportLoginResult {

    private String iggId;
    private IGGPassportLoginContext context;
    private boolean hasBound;

    public boolean isHasBound() {
        return hasBound;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public String getIGGId() {
        return iggId;
    }

    public void setIGGId(String iggId) {
        this.iggId = iggId;
    }

    public IGGPassportLoginContext getContext() {
        return context;
    }

    public void setContext(IGGPassportLoginContext context) {
        this.context = context;
    }
}
