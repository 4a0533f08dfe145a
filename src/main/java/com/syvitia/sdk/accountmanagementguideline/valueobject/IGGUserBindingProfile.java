package com.syvitia.sdk.accountmanagementguideline.valueobject;

/**
 * One account bound to the user: its login type name, its key on that platform and the name to
 * show.
 */
public class IGGUserBindingProfile {
    private String type;
    private boolean hasBound;
    private String key;
    private String displayName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setHasBound(boolean hasBound) {
        this.hasBound = hasBound;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
