package com.syvitia.sdk.error;

import com.syvitia.util.LogUtils;

import java.util.Map;

/**
 * The SDK's error value, handed to every listener. A listener always gets one: isOccurred() tells
 * a failure from a success (noneException()).
 *
 * An exception has a code (decimal text, e.g. "111502"), a level telling the kind of failure
 * ("10" request failed, "20" server or data error, "32" network or session; null for a plain
 * code such as a transport code "4000") and an underlying exception, the failure it was made
 * from (a none exception when there is no such failure). The codes of the chain, from this one
 * down to the first failure, make the readable unique code, e.g. "111502(32)-4000".
 */
public class IGGException {
    private static final String TAG = "IGGException";

    /** Code of the exception that tells success. */
    private static final String NONE_CODE = "0";

    private final boolean occurred;
    private final String code;
    private final String message;
    private final String level;
    private IGGException underlyingException;

    private IGGException(boolean occurred, String code, String message, String level, IGGException underlyingException) {
        this.occurred = occurred;
        this.code = code;
        this.message = message;
        this.level = level;
        this.underlyingException = underlyingException;
    }

    public static IGGException noneException() {
        return new IGGException(false, NONE_CODE, null, null, null);
    }

    public static IGGException exception(String code) {
        return new IGGException(true, code, null, null, null);
    }

    public static IGGException exception(String code, String level) {
        return new IGGException(true, code, null, level, null);
    }

    public static IGGException exception(String code, String message, String level, IGGException underlyingException) {
        return new IGGException(true, code, message, level, underlyingException);
    }

    /**
     * Makes this call's own exception from the failure of a call it rests on: the first code of
     * the failure's chain (from the top down) that the map holds gives the new code, else
     * defaultCode. The failure keeps its level and becomes the underlying exception.
     */
    public static IGGException createException(IGGException underlying, Map<String, String> codeMap, String defaultCode) {
        String code = defaultCode;
        for (IGGException e = underlying; e != null; e = e.underlyingException) {
            String mapped = codeMap.get(e.code);
            if (mapped != null) {
                code = mapped;
                break;
            }
        }
        return new IGGException(true, code, null, underlying.level, underlying);
    }

    /**
     * Sets the failure this exception was made from, and returns this exception.
     */
    public IGGException underlyingException(IGGException underlyingException) {
        this.underlyingException = underlyingException;
        return this;
    }

    public boolean isOccurred() {
        return occurred;
    }

    public boolean isNone() {
        return !occurred;
    }

    public String getCode() {
        return code;
    }

    /**
     * The code as a number; 0 when it is not decimal text.
     */
    public int getCodeInteger() {
        return com.syvitia.util.safelang.Integer.parseIntSafety(code);
    }

    public String getMessage() {
        return message;
    }

    /**
     * The code of the first failure: the last exception of the underlying chain.
     */
    public String getBaseErrorCode() {
        IGGException e = this;
        while (e.underlyingException != null) {
            e = e.underlyingException;
        }
        return e.code;
    }

    /**
     * The failure this exception was made from; noneException() when there is none.
     */
    public IGGException getUnderlyingException() {
        return underlyingException != null ? underlyingException : noneException();
    }

    /**
     * Every code of the chain from this exception down, each with its level in brackets when it
     * has one, joined by "-"; e.g. "120102(32)-111502(32)-4000".
     */
    public String getReadableUniqueCode() {
        StringBuilder builder = new StringBuilder();
        for (IGGException e = this; e != null; e = e.underlyingException) {
            if (builder.length() > 0) {
                builder.append('-');
            }
            builder.append(e.code);
            if (e.level != null) {
                builder.append('(').append(e.level).append(')');
            }
        }
        return builder.toString();
    }

    public void printReadableUniqueCode() {
        LogUtils.e(TAG, "readable unique code: " + getReadableUniqueCode());
    }

    @Override
    public String toString() {
        return "IGGException{occurred=" + occurred
                + ", code=" + getReadableUniqueCode()
                + (message != null ? ", message=" + message : "")
                + "}";
    }
}
