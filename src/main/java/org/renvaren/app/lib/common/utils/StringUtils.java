/*
 * String helpers for testing blank input and for reading whole numbers with a fallback instead of
 * an exception.
 */
package org.renvaren.app.lib.common.utils;

public class StringUtils {

    /** True when the string is not null and holds more than white space. */
    public static boolean isNotBlank(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** The string's whole number, or the given default for null, blank or not a whole number. */
    public static int parseToInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trims first, so " 7 " gives 7, while "7.5", "" and "not-a-number" give the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
