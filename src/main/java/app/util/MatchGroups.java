package app.util;

import java.util.regex.Matcher;

import kotlin.collections.AbstractList;

/**
 * List view over the groups of the Matcher in matchResult.state. It reads the matcher on each call,
 * so it follows that matcher's current match.
 */
public final class MatchGroups extends AbstractList {
    public final WebRequestHandler matchResult;

    public MatchGroups(WebRequestHandler matchResult) {
        super();
        this.matchResult = matchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        // Groups are always strings, so any other type is rejected before the base lookup.
        if (!(obj instanceof String)) {
            return false;
        }
        return super.contains(obj);
    }

    @Override
    public final Object get(int index) {
        String group = ((Matcher) this.matchResult.state).group(index);
        // A group that took no part in the match reads as an empty string, never null.
        return group == null ? "" : group;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.indexOf(obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.lastIndexOf(obj);
    }

    // Group 0 is the whole match, so there is one more entry than groupCount().
    @Override
    public final int getSize() {
        return ((Matcher) this.matchResult.state).groupCount() + 1;
    }
}
