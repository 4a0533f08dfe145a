/*
 * A base guest holding one settable identifier that serves as both the identifier and its readable
 * form. Subclasses override these methods to derive the value elsewhere.
 */
package com.syvitia.sdk.account;

public class IGGGuest {
    public static final String TAG = "IGGGuest";

    protected String identifier;

    public String getIdentifier() throws Exception {

        return identifier;
    }

    /**
     * 获取当前 IGGGuest 的识别码
     *
     * @return 识别码
     */
    public String getReadableIdentifier() {

        return identifier;
    }

    public void setIdentifier(String identifier) throws Exception {

        this.identifier = identifier;
    }
}
