/*
 * Wraps a compiled java.util.regex Pattern with find, partial-match and full-match helpers. find
 * returns a WebRequestHandler that holds the live Matcher, and MatchGroups reads group values from
 * it.
 */
package app.util;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class Regex implements Serializable {
    public Object pattern;
    public final int flags;




    /**
     * Leaves pattern unset with flags 1, so toString takes its default branch and returns
     * String.valueOf(pattern).
     */
    public Regex() {
        this.flags = 1;
    }

    public Regex(String pattern) {
        this.flags = 0;
        Pattern compiled = Pattern.compile(pattern);
        Intrinsics.checkNotNullExpressionValue(compiled, "compile(...)");
        this.pattern = compiled;
    }

    public static WebRequestHandler find(Regex regex, String input) {
        regex.getClass();
        Matcher matcher = ((Pattern) regex.pattern).matcher(input);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        // find(0) resets the matcher and scans from the start; no match returns null rather than
        // an empty holder.
        if (!matcher.find(0)) {
            return null;
        }
        WebRequestHandler matchResult = new WebRequestHandler();
        matchResult.state = matcher;
        return matchResult;
    }

    public boolean containsMatch(String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        // Unlike fullMatch, this succeeds when any substring matches.
        return ((Pattern) this.pattern).matcher(input).find();
    }

    public boolean fullMatch(CharSequence input) {
        Intrinsics.checkNotNullParameter(input, "input");
        return ((Pattern) this.pattern).matcher(input).matches();
    }

    @Override
    public final String toString() {
        switch (this.flags) {
            case 0:
                String string = ((Pattern) this.pattern).toString();
                Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
                return string;
            default:
                return String.valueOf(this.pattern);
        }
    }
}
