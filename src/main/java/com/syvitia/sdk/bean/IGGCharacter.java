package com.syvitia.sdk.bean;

/**
 * The player's character in the game, as the game delegate reports it.
 */
public class IGGCharacter {
    private final String charId;
    private final String charName;

    public IGGCharacter(String charId, String charName) {
        this.charId = charId;
        this.charName = charName;
    }

    public String getCharId() {
        return charId;
    }

    public String getCharName() {
        return charName;
    }
}
