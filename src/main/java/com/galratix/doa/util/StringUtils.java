package com.galratix.doa.util;

/**
 * String checks of the DOA agent.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null or ""
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * @return true for null, "" or whitespace only
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }
}
