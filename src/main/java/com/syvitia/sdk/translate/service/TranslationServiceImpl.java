/*
 * Holds the game id, language data, lc and translate mode, fixed at construction in final fields.
 * It implements TranslationService, which declares no methods.
 */
package com.syvitia.sdk.translate.service;

public class TranslationServiceImpl implements TranslationService {
    private final String gameId;
    private final String languageData;
    private final String lc;
    private final int translateMode;

    public TranslationServiceImpl(String gameId, String languageData, String lc, int translateMode) {
        this.gameId = gameId;
        this.languageData = languageData;
        this.lc = lc;
        this.translateMode = translateMode;
    }
}
