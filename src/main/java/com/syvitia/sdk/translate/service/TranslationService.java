/*
 * Declares a translation service interface that has no methods.
 */
package com.syvitia.sdk.translate.service;

public interface TranslationService {
}
