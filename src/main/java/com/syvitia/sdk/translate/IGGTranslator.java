package com.syvitia.sdk.translate;

/**
 * Translator module.
 */
public class IGGTranslator {
}
