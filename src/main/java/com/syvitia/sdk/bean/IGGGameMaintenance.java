/*
 * Carries one maintenance notice in mutable fields filled through setters, with getters only for
 * title and message. period and serverTime are held as objects and printed through their own
 * toString. For serverTime that is its GMT-05:00 text, or an empty string when no timestamp is
 * set.
 */
package com.syvitia.sdk.bean;

/**
 * The maintenance notice of the app config: texts, state and period, with the server time it was
 * read at.
 */
public class IGGGameMaintenance {
    private String title;
    private String message;
    private String bundleURL;
    private String state;
    private IGGTimePeriod period;
    /**
     * Null until setServerTime is called, in which case toString prints "null" for it.
     */
    private IGGEasternStandardTime serverTime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setBundleURL(String bundleURL) {
        this.bundleURL = bundleURL;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPeriod(IGGTimePeriod period) {
        this.period = period;
    }

    public void setServerTime(IGGEasternStandardTime serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        // bundleURL, state and period can be seen only here, because they have no getters.
        return "IGGGameMaintenance{" +
                "title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", bundleURL='" + bundleURL + '\'' +
                ", state='" + state + '\'' +
                ", period=" + period +
                ", serverTime=" + serverTime +
                '}';
    }
}
