package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class AccessCredential {
    public final String access;
    public final long timestamp;

    /**
     * access must be non-null. The timestamp comes first in the constructor.
     */
    public AccessCredential(long j, String str) {
        Intrinsics.checkNotNullParameter(str, "access");
        this.access = str;
        this.timestamp = j;
    }
}
