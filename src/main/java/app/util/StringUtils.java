/*
 * Null-checks both arguments and then defers to String.startsWith; it also inherits NumberParser's
 * static parsers.
 */
package app.util;

import kotlin.jvm.internal.Intrinsics;

public abstract class StringUtils extends NumberParser {
    public static boolean startsWith(String str, String prefix) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(prefix, "prefix");
        return str.startsWith(prefix);
    }
}
