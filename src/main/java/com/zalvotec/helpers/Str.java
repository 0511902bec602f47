package com.zalvotec.helpers;

import java.io.File;
import java.util.Locale;

/**
 * String helpers.
 */
public class Str {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * @return true for null, empty or blank
     */
    public static boolean isWhitespace(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Joins two path parts with one '/': ("", "") gives "/", ("/", "storage") gives "/storage".
     */
    public static String getPath(String base, String part) {
        return new File(base, part).getPath();
    }

    /**
     * A size in bytes with its unit, e.g. "4.6Gb"; the number has one decimal unless that makes
     * it longer than maxDigits characters.
     */
    public static String octetUnits(long bytes, int maxDigits) {
        final String[] units = {"b", "Kb", "Mb", "Gb", "Tb", "Pb", "Eb"};
        double value = bytes;
        int unit = 0;
        while (Math.abs(value) >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String number = String.format(Locale.US, "%.1f", value);
        if (number.length() > maxDigits)
            number = String.valueOf(Math.round(value));
        return number + units[unit];
    }

    /**
     * @return s without the leading prefix, or s as it is when it does not start with it (null too)
     */
    public static String cutPrefix(String prefix, String s) {
        return s != null && s.startsWith(prefix) ? s.substring(prefix.length()) : s;
    }
}
