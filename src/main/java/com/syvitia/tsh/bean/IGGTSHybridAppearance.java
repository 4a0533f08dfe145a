package com.syvitia.tsh.bean;

/**
 * How the help-desk panel looks: the drawable ids of its back and exit buttons (null keeps the
 * panel's own) and the colour of its header ("#RRGGBB" or "#AARRGGBB", null keeps the panel's).
 */
public class IGGTSHybridAppearance {

    private final Integer backBtnIcon;
    private final Integer exitBtnIcon;
    private final String headerBackgroundColor;

    public IGGTSHybridAppearance(Integer backBtnIcon, Integer exitBtnIcon, String headerBackgroundColor) {
        this.backBtnIcon = backBtnIcon;
        this.exitBtnIcon = exitBtnIcon;
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public Integer getBackBtnIcon() {
        return backBtnIcon;
    }

    public Integer getExitBtnIcon() {
        return exitBtnIcon;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }
}
