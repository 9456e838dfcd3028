package app.util;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * String helpers from kotlin.text in the call shapes the Java sources use. Matching is always
 * case-sensitive.
 */
public abstract class StringUtil {
    // Part after the last '/', or the whole string when it has none.
    public static String fileName(String str) {
        return StringsKt.substringAfterLast(str, '/', str);
    }

    public static int lastIndexOf(String str, char ch) {
        return str.lastIndexOf(ch);
    }

    /**
     * mask bit 2 set means the start index was left at its default, so the search starts at 0;
     * otherwise it starts at start.
     */
    public static int indexOf(String str, char ch, int start, int mask) {
        return str.indexOf(ch, (mask & 2) != 0 ? 0 : start);
    }

    public static boolean contains(String str, char ch) {
        return StringsKt.contains(str, ch, false);
    }

    public static boolean contains(String str, String other) {
        return StringsKt.contains(str, other, false);
    }

    // Empty parts are kept, so "/a//b" gives "", "a", "", "b".
    public static List<String> split(String str, char[] delimiters) {
        return StringsKt.split(str, delimiters, false, 0);
    }

    public static int indexOfAny(CharSequence sequence, char[] chars, int start, boolean ignoreCase) {
        return StringsKt.indexOfAny(sequence, chars, start, ignoreCase);
    }
}
