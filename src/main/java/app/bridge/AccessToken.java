package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class AccessToken {
    public final String access;
    public final long timestamp;

    /**
     * access must be non-null. The timestamp comes first in the constructor.
     */
    public AccessToken(long j, String str) {
        Intrinsics.checkNotNullParameter(str, "access");
        this.access = str;
        this.timestamp = j;
    }
}
