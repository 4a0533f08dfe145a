package com.syvitia.util;

import java.util.regex.Pattern;

/**
 * Strips what must not leave the device or reach players in a text.
 */
public class SensitiveUtils {
    private static final String MASK = "***";

    /** Values of request parameters that carry credentials, e.g. "?sso_token=abc&l=en". */
    private static final Pattern CREDENTIAL_PARAMETER = Pattern.compile(
            "(?i)(\\b(?:access_?key|sso_token|token|platform_token|signed_key|m_key|m_data|password|secret)=)[^&#\\s]*");

    /** E-mail addresses: the local part is hidden. */
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+(@[A-Za-z0-9.-]+\\.[A-Za-z]{2,})");

    /** The company's name where it stands as a word or a word's start ("IGG ID", "IGGID"). */
    private static final Pattern COMPANY_NAME = Pattern.compile("\\bIGG\\s*");

    /**
     * The text with credential parameter values and e-mail local parts replaced by "***"; null
     * stays null.
     */
    public static String process(String text) {
        if (text == null) {
            return null;
        }
        String result = CREDENTIAL_PARAMETER.matcher(text).replaceAll("$1" + MASK);
        return EMAIL.matcher(result).replaceAll(MASK + "$1");
    }

    /**
     * A text shown under a partner's brand (family GAMES_HUB) without the company's own name,
     * e.g. "Bind your IGG account" gives "Bind your account".
     */
    public static String removeTelatedCompanySpecificCharacters(String text) {
        return COMPANY_NAME.matcher(text).replaceAll("");
    }
}
