/*
 * Immutable wrapper around a single reason string. Equality compares that string, and hashCode
 * calls it directly, so it assumes reason is non-null.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class IgnoreReason {
    public final String reason;

    public IgnoreReason(String reason) {
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IgnoreReason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.reason, ((IgnoreReason) obj).reason)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        return "Abaikan(alasan=" + this.reason + ")";
    }
}
