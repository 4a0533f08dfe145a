package com.syvitia.tsh.bean;

/**
 * The icons of help-desk notifications (drawable ids; 0 = the application's icon) and the
 * activity a tap opens when the panel cannot be opened directly (empty = the launcher activity).
 */
public class IGGTSHybirdNotificationConfig {

    private int smallIcon;
    private int largeIcon;
    protected String launchActivityName = "";

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }
}
