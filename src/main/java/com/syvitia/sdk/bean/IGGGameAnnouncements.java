/*
 * Holds the Messages section as its raw JSON object, plus three texts set separately: the update,
 * mandatory update and on-login notices. State goes in only through the constructor and setters
 * and comes out only through toString, which prints all four.
 */
package com.syvitia.sdk.bean;

import org.json.JSONObject;

/**
 * The announcements of the app config's "Messages" section.
 */
public class IGGGameAnnouncements {
    /**
     * Kept as the reference given, not copied, so later changes to that JSON object show in
     * toString.
     */
    private JSONObject messages;
    private String update;
    private String mandatoryUpdate;
    private String onLogin;

    public IGGGameAnnouncements(JSONObject messages) {
        this.messages = messages;
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public void setMandatoryUpdate(String mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

    public void setOnLogin(String onLogin) {
        this.onLogin = onLogin;
    }

    @Override
    public String toString() {
        return "IGGGameAnnouncements{" +
                "messages=" + messages +
                ", update='" + update + '\'' +
                ", mandatoryUpdate='" + mandatoryUpdate + '\'' +
                ", onLogin='" + onLogin + '\'' +
                '}';
    }
}
