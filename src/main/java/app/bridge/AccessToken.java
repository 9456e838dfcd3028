package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class AccessToken {
    public final String access;
    public final long expiresAt;

    /**
     * access must be non-null. The expiry comes first in the constructor.
     */
    public AccessToken(long expiresAt, String access) {
        Intrinsics.checkNotNullParameter(access, "access");
        this.access = access;
        this.expiresAt = expiresAt;
    }
}
