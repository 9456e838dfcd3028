/*
 * Parses decimal strings into Integer or Long, returning null instead of throwing on empty,
 * sign-only, non-digit or out-of-range input. Both methods accept an optional leading '+' or '-'
 * and build the value as a negative running total. That total is checked against a negative limit
 * before each multiply and subtract.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

public abstract class NumberParser {
    // Digits are accumulated as a negative value so that the minimum value can be parsed without overflow.
    public static Integer toIntOrNull(String str) {
        int length = str.length();
        if (length == 0) {
            return null;
        }
        char firstChar = str.charAt(0);
        int compared = Intrinsics.compare(firstChar, 48);
        // Positive results may reach -MAX_VALUE before they are negated; a leading '-' widens the
        // limit to MIN_VALUE, which allows one more magnitude.
        int limit = -Integer.MAX_VALUE;
        int start;
        boolean isNegative;
        // A first char below '0' must be a sign followed by at least one more char, so "+" or "-"
        // alone gives null.
        if (compared < 0) {
            start = 1;
            if (length == 1) {
                return null;
            }
            if (firstChar != '+') {
                if (firstChar != '-') {
                    return null;
                }
                limit = Integer.MIN_VALUE;
                isNegative = true;
            } else {
                isNegative = false;
            }
        } else {
            isNegative = false;
            start = 0;
        }
        // Sentinel threshold: the first time result drops below it, the exact bound limit / 10
        // replaces it, and dropping below the bound after that fails.
        int limitBeforeMultiply = -59652323;
        int result = 0;
        for (int index = start; index < length; index++) {
            // Character.digit also accepts non-ASCII Unicode decimal digits, so those parse too.
            int digit = Character.digit(str.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -59652323) {
                    return null;
                }
                limitBeforeMultiply = limit / 10;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }
            int shifted = result * 10;
            // Example: for "2147483648", result reaches -214748364; the last digit gives shifted
            // -2147483640, below -2147483647 + 8, so null. With a leading '-', the limit is
            // MIN_VALUE and -2147483648 is returned.
            if (shifted < limit + digit) {
                return null;
            }
            result = shifted - digit;
        }
        return isNegative ? Integer.valueOf(result) : Integer.valueOf(-result);
    }

    public static Long toLongOrNull(String str) {
        int length = str.length();
        if (length == 0) {
            return null;
        }
        int start = 0;
        char firstChar = str.charAt(0);
        int compared = Intrinsics.compare(firstChar, 48);
        long limit = -Long.MAX_VALUE;
        boolean isNegative;
        // Signs are handled as in toIntOrNull, except that isNegative starts true and is cleared
        // for '+'.
        if (compared < 0) {
            isNegative = true;
            if (length == 1) {
                return null;
            }
            if (firstChar != '+') {
                if (firstChar != '-') {
                    return null;
                }
                limit = Long.MIN_VALUE;
                start = 1;
            } else {
                isNegative = false;
                start = 1;
            }
        } else {
            isNegative = false;
        }
        long result = 0L;
        long limitBeforeMultiply = -256204778801521550L;
        for (int index = start; index < length; index++) {
            int digit = Character.digit(str.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != -256204778801521550L) {
                    return null;
                }
                limitBeforeMultiply = limit / 10;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }
            long shifted = result * 10;
            if (shifted < limit + digit) {
                return null;
            }
            result = shifted - digit;
        }
        return isNegative ? Long.valueOf(result) : Long.valueOf(-result);
    }
}
