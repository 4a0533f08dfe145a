/*
 * Carries the primary app config and the parts parsed out of it, on top of what IGGAppConfig
 * holds. Maintenance, announcements and game flags have setters but no getters here, so outside
 * this class they show only through toString.
 */
package com.syvitia.sdk.bean;

/**
 * The app config loaded at SDK start, with what is parsed out of it: maintenance, announcements,
 * game flags, the informed-consent mode and the app-rating status.
 */
public class IGGPrimaryAppConfig extends IGGAppConfig {
    private IGGGameMaintenance maintenance;
    private IGGGameAnnouncements announcements;
    /**
     * Boxed, so an unset value stays null and prints as "null", apart from a flag value of 0.
     */
    private Integer gameFlags;
    private String informType;
    private String appRatingStatus;

    public void setMaintenance(IGGGameMaintenance maintenance) {
        this.maintenance = maintenance;
    }

    public void setAnnouncements(IGGGameAnnouncements announcements) {
        this.announcements = announcements;
    }

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    @Override
    public String toString() {
        // The parent's text comes first, then this class's fields: strings in quotes, nested
        // objects through their own toString.
        return super.toString() +
                "{maintenance=" + maintenance +
                ", announcements=" + announcements +
                ", gameFlags=" + gameFlags +
                ", informType='" + informType + '\'' +
                ", appRatingStatus='" + appRatingStatus + '\'' +
                '}';
    }
}
