package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final class AccessCredential {
    public final String access;
    public final long expiresIn;

    /**
     * access must be non-null. The seconds left comes first in the constructor.
     */
    public AccessCredential(long expiresIn, String access) {
        Intrinsics.checkNotNullParameter(access, "access");
        this.access = access;
        this.expiresIn = expiresIn;
    }
}
